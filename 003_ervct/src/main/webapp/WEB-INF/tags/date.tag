<%-- A row with a date (MM/DD/YYYY) and its accuracy, the property named path + "Accuracy". A read-only
     page (ro) has no binder to format the date, so it is formatted here. --%>
<%@ tag body-content="empty" %>
<%@ attribute name="path" required="true" %>
<%@ attribute name="label" required="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<tr><td><label for="${path}">${label}</label></td><td>
  <c:choose>
    <c:when test="${ro}"><spring:bind path="${path}"><input type="text" size="10" value="<fmt:formatDate value="${status.value}" pattern="MM/dd/yyyy"/>"/></spring:bind></c:when>
    <c:otherwise><form:input path="${path}" size="10"/></c:otherwise>
  </c:choose>
  <form:select path="${path}Accuracy" title="Accuracy"><form:option value="" label=""/><form:option value="1" label="MM/DD/YYYY"/>
    <form:option value="2" label="MM/YYYY"/><form:option value="3" label="YYYY"/></form:select></td></tr>
