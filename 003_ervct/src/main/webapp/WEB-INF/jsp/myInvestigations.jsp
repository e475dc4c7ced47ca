<%@ include file="/WEB-INF/jsp/include.jspf" %>
<html>
<head><title>My Investigations</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2>My Investigations</h2>
<c:if test="${not empty param.fromdelete}"><p>The case was deleted.</p></c:if>
<c:if test="${not empty param.expAlert}">
  <p class="error">Your password expires in <c:out value="${param.expAlert}"/> day(s).
    Please <a href="changePassword.action">change it</a>.</p>
</c:if>
<c:set var="pagedList" value="${tbCaseList}"/>
<c:set var="pageUrl" value="myInvestigations.action"/>
<c:choose>
  <c:when test="${empty tbCaseList.source}"><p>You have no investigations.</p></c:when>
  <c:otherwise>
    <%@ include file="/WEB-INF/jsp/caseList.jspf" %>
  </c:otherwise>
</c:choose>
</body>
</html>
