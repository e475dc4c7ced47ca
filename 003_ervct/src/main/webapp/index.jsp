<% response.sendRedirect("login.action"); %>
