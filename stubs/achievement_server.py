#!/usr/bin/env python3
"""Stand-in for the achievement web service, for the demo and for trying the library by hand.

python3 stubs/achievement_server.py PORT  listens on 127.0.0.1:PORT and answers the paths that
AchievementAPI builds, from the definitions and users in achievements.json beside it. Progress is
kept in memory. A token is known when the data file lists it as a user; pairing it with its open_id
is this stand-in's sign-in."""
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

PAGE = 2

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "achievements.json")) as f:
    DATA = json.load(f)
DEFS = {d["api_name"]: d for app in DATA["apps"].values() for d in app}


class Fail(Exception):
    def __init__(self, status, msg):
        super().__init__(msg)
        self.status, self.msg = status, msg


def user(token):
    if token not in DATA["users"]:
        raise Fail(401, "access_token is invalid")
    return DATA["users"][token]


def definition(name):
    if name not in DEFS:
        raise Fail(404, "unknown api_name " + name)
    return DEFS[name]


def progress(u, name):
    definition(name)
    return u["progress"].setdefault(name, {"count_progress": 0, "bitfield_progress": "",
                                           "is_unlocked": False, "unlock_time": ""})


def names(query):
    try:
        listed = json.loads(query.get("api_names", [""])[0])
    except ValueError:
        raise Fail(400, "api_names is not a JSON list")
    if not isinstance(listed, list):
        raise Fail(400, "api_names is not a JSON list")
    return listed


def unlock(p):
    if p["is_unlocked"]:
        return False
    p["is_unlocked"] = True
    p["unlock_time"] = time.strftime("%Y-%m-%d %H:%M:%S")
    return True


class Handler(BaseHTTPRequestHandler):
    def page(self, items, query):
        n = int(query.get("page", ["0"])[0])
        more = (n + 1) * PAGE < len(items)
        next_url = ""
        if more:
            q = {k: v[0] for k, v in query.items()}
            q["page"] = n + 1
            next_url = "http://%s%s?%s" % (self.headers["Host"], urlsplit(self.path).path, urlencode(q))
        return {"data": items[n * PAGE:(n + 1) * PAGE], "_next_url": next_url}

    def get(self, path, q):
        if path == "/pps/achievement/get_all_definitions":
            app = q.get("app_id", [""])[0]
            if app not in DATA["apps"]:
                raise Fail(404, "unknown app_id " + app)
            return self.page(DATA["apps"][app], q)
        if path == "/pps/achievement/get_definitions_by_name":
            return {"data": [definition(n) for n in names(q)]}
        u = user(q.get("access_token", [""])[0])
        if path == "/pps/achievement/get_all_progress":
            return self.page([dict(progress(u, n), api_name=n) for n in DEFS], q)
        if path == "/pps/achievement/get_progress_by_name":
            return {"data": [dict(progress(u, n), api_name=n) for n in names(q)]}
        raise Fail(404, "no such path")

    def post(self, path, form):
        if path == "/pps/authorization/verify_access_token":
            known = DATA["users"].get(form.get("access_token"))
            return {"verify_result": known is not None and known["open_id"] == form.get("open_id")}
        u = user(form.get("access_token"))
        name = form.get("api_name", "")
        d, p = definition(name), progress(u, name)
        if path == "/pps/achievement/add_count":
            p["count_progress"] += int(form.get("count", "0"))
            reached = p["count_progress"] >= d["target"]
        elif path == "/pps/achievement/add_fields":
            old, new = p["bitfield_progress"], form.get("fields", "")
            width = max(len(old), len(new))
            p["bitfield_progress"] = "".join(
                "1" if "1" in (old.ljust(width, "0")[i], new.ljust(width, "0")[i]) else "0"
                for i in range(width))
            reached = p["bitfield_progress"].count("1") >= d["target"]
        elif path == "/pps/achievement/unlock":
            reached = True
        else:
            raise Fail(404, "no such path")
        return {"just_unlocked": reached and unlock(p), "api_name": name}

    def answer(self, status, body):
        raw = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def handle_with(self, work):
        try:
            self.answer(200, work())
        except Fail as e:
            self.answer(e.status, {"msg": e.msg})
        except ValueError as e:
            self.answer(400, {"msg": str(e)})

    def do_GET(self):
        parts = urlsplit(self.path)
        self.handle_with(lambda: self.get(parts.path, parse_qs(parts.query)))

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length", "0"))).decode()
        form = {k: v[0] for k, v in parse_qs(raw).items()}
        self.handle_with(lambda: self.post(urlsplit(self.path).path, form))


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
