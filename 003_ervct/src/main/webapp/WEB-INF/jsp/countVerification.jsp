<%@ include file="/WEB-INF/jsp/case.jspf" %>
<c:set var="tab" value="6"/>
<html>
<head><title>Case Verification</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<form:form commandName="tbCase" action="countVerification.action" method="post">
<%@ include file="/WEB-INF/jsp/tabs.jspf" %>
<fieldset ${ro ? 'disabled' : ''}>
<table>
  <tr><td><label for="vercrit">Case Verification</label></td><td>
    <%-- Calculated from the results entered; while it is Suspect the user may pick provider diagnosis or not a case --%>
    <c:choose><c:when test="${letUserPickVercrit == 'yes'}"><form:select path="vercrit">
      <c:forEach items="${CaseVerificationGroup}" var="v"><c:if test="${v.code == '415684004' || v.code == 'PHC165' || v.code == 'PHC162'}">
        <form:option value="${v.code}" label="${v.name}"/></c:if></c:forEach></form:select></c:when>
    <c:otherwise><c:forEach items="${CaseVerificationGroup}" var="v"><c:if test="${v.code == tbCase.vercrit}"><b><c:out value="${v.name}"/></b></c:if></c:forEach></c:otherwise></c:choose></td></tr>
  <t:sel path="countStatus" label="Count Status" items="${CountStatusGroup}"/>
  <t:sel path="countedInAnotherCounty" label="Counted by Another U.S. Area" items="${YesNoGroup}"/>
  <t:date path="dateCounted" label="Date Counted"/>
  <t:sel path="initTreatmentCountry" label="Country Where Treatment Was Initiated" items="${CountriesGroup}"/>
  <tr><td>MMWR Week / Year</td><td><form:input path="mmwrWeek" size="2"/> / <form:input path="mmwrYear" size="4"/>
    <form:checkbox path="mmwrOverride" value="1" label="Entered by hand (otherwise calculated from the date counted)"/></td></tr>
</table>
</fieldset>
</form:form>
</body>
</html>
