<%-- Read only: the entry page over the model testResult --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ro" value="${true}" scope="request"/>
<%@ include file="/WEB-INF/jsp/rvctPage2.jsp" %>
