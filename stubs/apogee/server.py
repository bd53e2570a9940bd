#!/usr/bin/env python3
"""Stand-in for the game's online service (login, register, chat, update check), for local
runs and tests. It is not the real service: it keeps users and chat lines in memory only.

Program A's net.java asks a fixed host; start the emulator JVM with
-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> and this server answers as that proxy.
Requests may carry an absolute URI (proxy form) or a plain path; the host is ignored.

    python3 stubs/apogee/server.py --port 8099 --version 200

--port 0 picks a free port. The first line on stdout is "PORT <n>".
"""
import argparse
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import unquote, urlsplit

users = {}   # login -> password
chats = {}   # (game, lang) -> ["name: text", ...]


def query(raw):
    # net.java URL-encodes its values with net.codeto, which leaves '=' and '?' as they are,
    # so split by hand on the first '=' and decode only %xx.
    out = {}
    for part in raw.split("&"):
        if part:
            k, _, v = part.partition("=")
            out[k] = unquote(v)
    return out


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        q = query(url.query)
        route = url.path.rsplit("/", 1)[-1]
        body = None
        if route == "users.php":
            body = self.users(q)
        elif route == "version.php":
            if "name" in q:
                body = str(self.server.version)
            elif "url" in q:
                body = "http://127.0.0.1:%d/update" % self.server.server_port
        elif route == "apogee_chat.php":
            lines = chats.setdefault((q.get("game", ""), q.get("lang", "")), [])
            if q.get("d") == "1":
                # one chat line each: a newline inside the text would make a line without "name: "
                text = " ".join(q.get("text", "").splitlines()).strip()
                if q.get("login") and text:
                    lines.append("%s: %s" % (q["login"], text))
            body = "\n".join(lines)
        self.reply(body)

    def users(self, q):
        login, password = q.get("d1", ""), q.get("d2", "")
        if q.get("c") == "1":
            if login in users:
                return "reg0"
            users[login] = password
            return "reg1"
        if q.get("c") == "2":
            return "aut1" if login in users and users[login] == password else "aut2"
        return None

    def reply(self, body):
        data = (body if body is not None else "not found").encode("utf-8")
        self.send_response(200 if body is not None else 404)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8099)
    ap.add_argument("--version", type=int, default=199)
    args = ap.parse_args()
    server = HTTPServer(("127.0.0.1", args.port), Handler)
    server.version = args.version
    print("PORT %d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
