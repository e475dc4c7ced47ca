<%-- A row with a select of the code list in items (values code, labels name, unless v and l name
     other properties) and an empty first choice --%>
<%@ tag body-content="empty" %>
<%@ attribute name="path" required="true" %>
<%@ attribute name="label" required="true" %>
<%@ attribute name="items" required="true" type="java.lang.Object" %>
<%@ attribute name="v" %>
<%@ attribute name="l" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<tr><td><label for="${path}">${label}</label></td><td><form:select path="${path}"><form:option value="" label=""/>
  <form:options items="${items}" itemValue="${empty v ? 'code' : v}" itemLabel="${empty l ? 'name' : l}"/></form:select></td></tr>
