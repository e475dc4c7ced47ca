<%-- A row a drug: a select of items for each property prefix + name, names given as "Name" or
     "Name:Label", comma separated --%>
<%@ tag body-content="empty" %>
<%@ attribute name="prefix" required="true" %>
<%@ attribute name="names" required="true" %>
<%@ attribute name="items" required="true" type="java.lang.Object" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="t" tagdir="/WEB-INF/tags" %>
<c:forEach items="${fn:split(names, ',')}" var="d"><c:set var="p" value="${fn:split(d, ':')}"/>
  <t:sel path="${prefix}${p[0]}" label="${p[fn:length(p) - 1]}" items="${items}"/></c:forEach>
