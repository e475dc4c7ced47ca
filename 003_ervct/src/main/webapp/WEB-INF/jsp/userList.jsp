<%@ include file="/WEB-INF/jsp/include.jspf" %>
<html>
<head><title>Users</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h2>Users</h2>
<p><a href="editUser.action?pageaction=new">Add a user</a></p>
<c:set var="pagedList" value="${userList}"/>
<c:set var="pageUrl" value="userList.action"/>
<table class="list">
  <tr>
    <th><a href="userList.action?pageaction=sort&amp;sortcolumn=userId">User Id</a></th>
    <th><a href="userList.action?pageaction=sort&amp;sortcolumn=lastName">Name</a></th>
    <th><a href="userList.action?pageaction=sort&amp;sortcolumn=roleName">Role</a></th>
    <th><a href="userList.action?pageaction=sort&amp;sortcolumn=status">Status</a></th>
    <th>Case Worker</th>
    <th></th>
  </tr>
  <c:forEach items="${userList.pageList}" var="user">
    <tr>
      <td><c:out value="${user.userId}"/></td>
      <td><c:out value="${user.displayName}"/></td>
      <td><c:out value="${user.roleName}"/></td>
      <td><c:out value="${user.status}"/></td>
      <td><c:if test="${user.isCaseWorker == 1}">Yes</c:if></td>
      <td>
        <a href="editUser.action?pageaction=edit&amp;s2UserId=${user.s2UserId}">Edit</a>
        <c:if test="${user.s2UserId != sessionScope.userProfile.s2UserId}">
          <a href="userList.action?pageaction=delete&amp;s2UserId=${user.s2UserId}"
             onclick="return confirm('Delete this user?');">Delete</a>
        </c:if>
      </td>
    </tr>
  </c:forEach>
</table>
<%@ include file="/WEB-INF/jsp/paging.jspf" %>
</body>
</html>
