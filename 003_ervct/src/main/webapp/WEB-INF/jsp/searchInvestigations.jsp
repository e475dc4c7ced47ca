<%@ include file="/WEB-INF/jsp/case.jspf" %>
<html>
<head><title>Search Investigations</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2>Search Investigations</h2>
<form:form commandName="searchCriteria" action="searchInvestigations.action" method="post" name="search">
  <table>
    <t:txt path="stateCaseNo" label="State Case Number" size="20"/>
    <t:txt path="lastName" label="Last Name"/>
    <t:txt path="firstName" label="First Name"/>
    <t:sel path="caseStatus" label="Case Status" items="${CaseInvestigationStatusGroup}"/>
    <t:sel path="caseWorker" label="Case Worker" items="${sessionScope.CaseWorkers}" v="s2UserId" l="displayName"/>
    <t:sel path="vercrit" label="Case Verification" items="${CaseVerificationGroup}"/>
    <tr><td><label for="dateType">Date</label></td><td><form:select path="dateType"><form:option value="" label=""/>
      <form:option value="dateReported" label="Date Reported"/><form:option value="dateSubmitted" label="Date Submitted"/>
      <form:option value="dateCounted" label="Date Counted"/><form:option value="birthDate" label="Date of Birth"/>
      <form:option value="arrivedUsDate" label="Date Arrived in the U.S."/><form:option value="dateOfDeath" label="Date of Death"/>
      <form:option value="dateNotified" label="Date Notified"/><form:option value="createDate" label="Date Created"/>
      <form:option value="updateDate" label="Date Updated"/></form:select>
      from <form:input path="beginDate" size="10"/> to <form:input path="endDate" size="10"/> (MM/DD/YYYY)</td></tr>
  </table>
  <form:errors path="*" cssClass="error" element="div"/>
  <button type="submit" name="pageaction" value="find">Find</button>
  <button type="submit" name="pageaction" value="clear">Clear</button>
</form:form>
<c:set var="pagedList" value="${tbCaseList}"/>
<c:set var="pageUrl" value="searchInvestigations.action"/>
<div id="list"><%@ include file="/WEB-INF/jsp/caseList.jspf" %></div>
<script>
  // Sorting and paging are posted with the criteria, as the controller reads them from a submitted form
  document.getElementById('list').onclick = function(e) {
    var a = e.target.closest('a'), f = document.forms.search;
    if (!a || a.href.indexOf('pageaction=') < 0) return true;
    var q = a.href.split('?')[1].split('&');
    for (var i = 0; i < q.length; i++) {
      var p = q[i].split('='), h = document.createElement('input');
      h.type = 'hidden'; h.name = p[0]; h.value = decodeURIComponent(p[1]); f.appendChild(h);
    }
    f.submit();
    return false;
  };
</script>
</body>
</html>
