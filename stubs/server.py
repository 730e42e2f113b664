#!/usr/bin/env python3
# Stand-in for the weather API and the app's back end: GET /forecast and /version, computed from the request.
import json
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlparse, parse_qsl

NEWEST_VERSION = (1, 2, 0)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = dict(parse_qsl(url.query))
        if url.path == "/forecast":
            celsius = 30 - abs(float(query["lat"])) / 2 + float(query["lon"]) / 20
            temperature = celsius * 9 / 5 + 32 if query["units"] == "us" else celsius
            body = {"currently": {"temperature": temperature, "icon": "clear_day" if celsius >= 15 else "cloudy"}}
        else:
            body = {"updateNeeded": tuple(map(int, query["version"].split("."))) < NEWEST_VERSION}
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())


HTTPServer(("localhost", 8089), Handler).serve_forever()
