<%@ include file="/WEB-INF/jsp/include.jspf" %>
<html>
<head><title>User</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2><c:choose><c:when test="${editingProfile['new']}">Add a User</c:when><c:otherwise>Edit User</c:otherwise></c:choose></h2>
<form:form commandName="editingProfile" action="editUser.action" method="post">
  <table>
    <tr><td><label for="userId">User Id</label></td><td><form:input path="userId"/>
      <form:errors path="userId" cssClass="error" element="div"/></td></tr>
    <tr><td><label for="password">Password</label></td><td><form:password path="password"/>
      <form:errors path="password" cssClass="error" element="div"/>
      <c:if test="${!editingProfile['new']}"><div>Give a new password: the user changes it at the next login.</div></c:if></td></tr>
    <tr><td><label for="firstName">First Name</label></td><td><form:input path="firstName"/></td></tr>
    <tr><td><label for="lastName">Last Name</label></td><td><form:input path="lastName"/></td></tr>
    <tr><td><label for="roleId">Role</label></td><td>
      <form:select path="roleId">
        <form:option value="" label="--"/>
        <form:options items="${S2Roles}" itemValue="code" itemLabel="name"/>
      </form:select>
      <form:errors path="roleId" cssClass="error" element="div"/></td></tr>
    <tr><td><label for="isCaseWorker1">Case Worker</label></td><td><form:checkbox path="isCaseWorker" value="1"/></td></tr>
    <tr><td>Rights</td><td>
      <form:checkbox path="canNotify" label="Notify"/>
      <form:checkbox path="canDelete" label="Delete"/>
      <form:checkbox path="canTransfer" label="Transfer"/>
      <form:checkbox path="canExport" label="Export"/>
      <form:checkbox path="canViewHivData" label="View HIV data"/>
      <form:checkbox path="canEditHivData" label="Edit HIV data"/></td></tr>
    <c:if test="${!editingProfile['new']}"><tr><td>Status</td><td><c:out value="${editingProfile.status}"/></td></tr></c:if>
  </table>
  <input type="submit" name="pageaction" value="Save"/>
  <input type="submit" name="pageaction" value="Cancel"/>
</form:form>
</body>
</html>
