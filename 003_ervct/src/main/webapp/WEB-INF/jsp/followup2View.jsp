<%-- Read only: the entry page over the model followup2 --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ro" value="${true}" scope="request"/>
<%@ include file="/WEB-INF/jsp/followup2.jsp" %>
