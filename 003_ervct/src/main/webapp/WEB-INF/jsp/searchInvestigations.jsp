<%@ include file="/WEB-INF/jsp/case.jspf" %>
<html>
<head><title>Search Investigations</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2>Search Investigations</h2>
<form:form commandName="searchCriteria" action="searchInvestigations.action" method="post" name="search">
<%@ include file="/WEB-INF/jsp/criteria.jspf" %>
</form:form>
<c:set var="pagedList" value="${tbCaseList}"/>
<c:set var="pageUrl" value="searchInvestigations.action"/>
<div id="list"><%@ include file="/WEB-INF/jsp/caseList.jspf" %></div>
<%@ include file="/WEB-INF/jsp/postLinks.jspf" %>
</body>
</html>
