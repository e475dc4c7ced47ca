<%@ include file="/WEB-INF/jsp/include.jspf" %>
<html>
<head><title>TB Case Reporting: Log in</title><link rel="stylesheet" href="style.css"/></head>
<body>
<h2>TB Case Reporting</h2>
<c:if test="${not empty loginmessage}"><p class="error"><c:out value="${loginmessage}"/></p></c:if>
<form method="post" action="login.action">
  <table>
    <tr><td><label for="userId">User Id</label></td><td><input type="text" id="userId" name="userId"/></td></tr>
    <tr><td><label for="password">Password</label></td><td><input type="password" id="password" name="password"/></td></tr>
  </table>
  <input type="submit" value="Log in"/>
</form>
</body>
</html>
