<%@ include file="/WEB-INF/jsp/case.jspf" %>
<html>
<head><title>Export Investigations</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2>Export Investigations</h2>
<form:form commandName="searchCriteria" action="exportInvestigations.action" method="post" name="search">
<%@ include file="/WEB-INF/jsp/criteria.jspf" %>
  <c:set var="pagedList" value="${tbCaseList}"/>
  <c:set var="pageUrl" value="exportInvestigations.action"/>
  <c:set var="export" value="${true}"/>
  <div id="list"><%@ include file="/WEB-INF/jsp/caseList.jspf" %></div>
  <c:choose>
    <c:when test="${sessionScope.userSecurity.canExport}">
      <p><button type="submit" name="pageaction" value="export">Export Selected</button>
        <button type="submit" name="pageaction" value="exportall">Export All Found</button>
        (a pipe-delimited text file)</p>
    </c:when>
    <c:otherwise><p>You may not export cases.</p></c:otherwise>
  </c:choose>
</form:form>
<%@ include file="/WEB-INF/jsp/postLinks.jspf" %>
</body>
</html>
