<%@ include file="/WEB-INF/jsp/include.jspf" %>
<html>
<head><title>My Investigations</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2>My Investigations</h2>
<c:if test="${not empty param.expAlert}">
  <p class="error">Your password expires in <c:out value="${param.expAlert}"/> day(s).
    Please <a href="changePassword.action">change it</a>.</p>
</c:if>
<c:set var="pagedList" value="${tbCaseList}"/>
<c:set var="pageUrl" value="myInvestigations.action"/>
<c:choose>
  <c:when test="${empty tbCaseList.source}"><p>You have no investigations.</p></c:when>
  <c:otherwise>
    <table class="list">
      <tr>
        <th><a href="myInvestigations.action?pageaction=sort&amp;sortcolumn=stateCaseNo">State Case No.</a></th>
        <th><a href="myInvestigations.action?pageaction=sort&amp;sortcolumn=lastName">Patient</a></th>
        <th><a href="myInvestigations.action?pageaction=sort&amp;sortcolumn=vercritName">Case Verification</a></th>
        <th><a href="myInvestigations.action?pageaction=sort&amp;sortcolumn=caseStatusName">Case Status</a></th>
        <th><a href="myInvestigations.action?pageaction=sort&amp;sortcolumn=dateReported">Date Reported</a></th>
        <th><a href="myInvestigations.action?pageaction=sort&amp;sortcolumn=caseWorkerName">Case Worker</a></th>
      </tr>
      <c:forEach items="${tbCaseList.pageList}" var="tbCase">
        <tr>
          <td><c:out value="${tbCase.stateCaseNo}"/></td>
          <td>
            <c:choose>
              <c:when test="${sessionScope.userSecurity.canEdit}"><a href="rvctPage1.action?caseId=${tbCase.caseId}"><c:out value="${tbCase.patientName}"/></a></c:when>
              <c:otherwise><a href="rvctPageView.action?pageId=1&amp;caseId=${tbCase.caseId}"><c:out value="${tbCase.patientName}"/></a></c:otherwise>
            </c:choose>
          </td>
          <td><c:out value="${tbCase.vercritName}"/></td>
          <td><c:out value="${tbCase.caseStatusName}"/></td>
          <td><fmt:formatDate value="${tbCase.dateReported}" pattern="MM/dd/yyyy"/></td>
          <td><c:out value="${tbCase.caseWorkerName}"/></td>
        </tr>
      </c:forEach>
    </table>
    <%@ include file="/WEB-INF/jsp/paging.jspf" %>
  </c:otherwise>
</c:choose>
</body>
</html>
