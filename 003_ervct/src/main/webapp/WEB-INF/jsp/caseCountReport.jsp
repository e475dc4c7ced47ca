<%@ include file="/WEB-INF/jsp/include.jspf" %>
<html>
<head><title>Case Count Report</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2>Case Count Report</h2>
<p>The cases counted as TB cases, by the month of their date counted (a PDF).</p>
<form:form commandName="searchCriteria" action="caseCountReport.action" method="post">
  <table>
    <tr><td><label for="beginDate">Date Counted</label></td><td>from <form:input path="beginDate" size="10"/>
      to <form:input path="endDate" size="10"/> (MM/DD/YYYY)</td></tr>
  </table>
  <form:errors path="*" cssClass="error" element="div"/>
  <button type="submit" name="pageaction" value="countReport">Create Report</button>
</form:form>
</body>
</html>
