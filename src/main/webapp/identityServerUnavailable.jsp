<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Identity server unavailable</title></head>
<body>
<h1>The identity server is not available</h1>
<p>Single sign-on needs the identity server. Start it, then <a href="${pageContext.request.contextPath}/">try again</a>.</p>
</body>
</html>
