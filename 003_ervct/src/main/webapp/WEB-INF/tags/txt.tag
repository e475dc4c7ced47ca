<%-- A row with a text field --%>
<%@ tag body-content="empty" %>
<%@ attribute name="path" required="true" %>
<%@ attribute name="label" required="true" %>
<%@ attribute name="size" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<tr><td><label for="${path}">${label}</label></td><td><form:input path="${path}" size="${empty size ? 30 : size}"/></td></tr>
