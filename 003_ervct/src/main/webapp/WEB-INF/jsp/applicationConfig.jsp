<%@ include file="/WEB-INF/jsp/include.jspf" %>
<html>
<head><title>Configuration</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2>Application Configuration</h2>
<form:form commandName="applicationConfig" action="applicationConfig.action" method="post" enctype="multipart/form-data">
  <table>
    <tr><td><label for="facility.code">Facility</label></td><td>
      <form:select path="facility.code"><form:options items="${Facility}" itemValue="code" itemLabel="name"/></form:select>
      <form:errors path="facility.code" cssClass="error" element="div"/></td></tr>
    <tr><td><label for="mode">Mode</label></td><td>
      <form:select path="mode"><form:option value="P" label="Production"/><form:option value="T" label="Staging"/></form:select></td></tr>
    <tr><td><label for="receiverUrl">Receiver URL (production)</label></td><td><form:input path="receiverUrl" size="50"/></td></tr>
    <tr><td><label for="receiverPartyId">Receiver party id (production)</label></td><td><form:input path="receiverPartyId"/></td></tr>
    <tr><td><label for="receiverUrlStg">Receiver URL (staging)</label></td><td><form:input path="receiverUrlStg" size="50"/></td></tr>
    <tr><td><label for="receiverPartyIdStg">Receiver party id (staging)</label></td><td><form:input path="receiverPartyIdStg"/></td></tr>
    <tr><td><label for="receiverService">Receiver service</label></td><td><form:input path="receiverService"/></td></tr>
    <tr><td><label for="receiverAction">Receiver action</label></td><td><form:input path="receiverAction"/></td></tr>
    <tr><td><label for="debugMode1">Debug mode</label></td><td><form:checkbox path="debugMode" value="Y"/></td></tr>
  </table>
  <input type="submit" name="pageaction" value="Save"/>

  <h3>Certificate</h3>
  <c:choose>
    <c:when test="${not empty validtill}">
      <table>
        <tr><td>Name</td><td><c:out value="${name}"/></td></tr>
        <tr><td>Organization</td><td><c:out value="${organization}"/></td></tr>
        <tr><td>Email</td><td><c:out value="${email}"/></td></tr>
        <tr><td>Valid from</td><td><fmt:formatDate value="${validfrom}" pattern="MM/dd/yyyy HH:mm"/></td></tr>
        <tr><td>Valid till</td><td><fmt:formatDate value="${validtill}" pattern="MM/dd/yyyy HH:mm"/></td></tr>
      </table>
    </c:when>
    <c:otherwise><p>No certificate has been uploaded.</p></c:otherwise>
  </c:choose>
  <table>
    <tr><td><label for="certificate">PKCS12 file</label></td><td><input type="file" id="certificate" name="certificate"/>
      <form:errors path="certificate" cssClass="error" element="div"/></td></tr>
    <tr><td><label for="certificatePwd">Certificate password</label></td><td><form:password path="certificatePwd"/>
      <form:errors path="certificatePwd" cssClass="error" element="div"/></td></tr>
    <tr><td><label for="sdnChallengePhrase">Challenge phrase</label></td><td><form:password path="sdnChallengePhrase"/>
      <form:errors path="sdnChallengePhrase" cssClass="error" element="div"/></td></tr>
  </table>
  <input type="submit" name="uploadcert" value="Upload Certificate"/>
</form:form>
</body>
</html>
