<%@ include file="/WEB-INF/jsp/include.jspf" %>
<html>
<head><title>Change Password</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2>Change Password</h2>
<c:choose>
  <c:when test="${param.expired == 'Yes'}"><p class="error">Your password has expired. Please choose a new one.</p></c:when>
  <c:when test="${userProfile.pwdChangeReq}"><p class="error">You must change your password before going on.</p></c:when>
</c:choose>
<form:form commandName="userProfile" action="changePassword.action" method="post">
  <table>
    <tr><td>User Id</td><td><c:out value="${userProfile.userId}"/></td></tr>
    <tr><td><label for="password">New password</label></td><td><form:password path="password"/>
      <form:errors path="password" cssClass="error" element="div"/></td></tr>
    <tr><td><label for="confirmPassword">Confirm new password</label></td><td><form:password path="confirmPassword"/></td></tr>
  </table>
  <input type="submit" name="Save" value="Save"/>
</form:form>
</body>
</html>
