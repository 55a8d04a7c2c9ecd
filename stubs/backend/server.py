#!/usr/bin/env python3
"""Local stand-in for the app's own HTTP backend, which can't be had.

It answers the paths that http.ApiManager (every method foo(...) arrives as POST /app/foo with a
JSON body, or multipart/form-data for uploads) and the Retrofit services in http/service
(user/employee/..., org/department/..., group/..., org/card/getCircleListByUserId,
sys_message/new/list2, user/findByPhoneNumber/{phone}, PUT .../signIn...) call.

Everything the app creates, changes or deletes is kept in memory for the life of the process;
back-office records (banners, channels, industries, exhibitions, packages, ...) come from
data.json. Python 3 standard library only.

    python3 server.py [--port N] [--data PATH]      (default port 8360, 127.0.0.1 only; 0 = free port)
"""
import argparse
import copy
import html
import json
import os
import secrets
import shutil
import subprocess
import sys
import tempfile
import threading
import time
import traceback
import uuid
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

OK, BAD, UNAUTH, NOTFOUND = 100000, 400000, 401000, 404000
LOCK = threading.RLock()
DB = {}            # kind -> list of records (dicts with "id")
SESSIONS = {}      # token ("Bearer xxx") -> userId
OTPS = {}          # phone -> otp
FILES_DIR = ""
_last_ts = [0]

PNG_1x1 = bytes.fromhex(
    "89504e470d0a1a0a0000000d49484452000000010000000108060000001f15c489"
    "0000000b4944415478da63f80f040009fb03fd68fa1ccc0000000049454e44ae426082")

class ApiError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code, self.message = code, message

# ----------------------------------------------------------------------------- store helpers
def now_ms():
    """Strictly increasing millisecond timestamps (used as createTime and as moment cursor)."""
    with LOCK:
        t = max(int(time.time() * 1000), _last_ts[0] + 1)
        _last_ts[0] = t
        return t

def new_id():
    return uuid.uuid4().hex

def kind(k):
    return DB.setdefault(k, [])

def find(k, rid, field="id"):
    rid = str(rid) if rid is not None else None
    for r in kind(k):
        if str(r.get(field)) == rid:
            return r
    return None

def must(k, rid, field="id", what=None):
    r = find(k, rid, field)
    if r is None:
        raise ApiError(NOTFOUND, "%s %s not found" % (what or k, rid))
    return r

def add(k, rec):
    rec = dict(rec)
    rec.setdefault("id", new_id())
    rec.setdefault("createTime", now_ms())
    kind(k).append(rec)
    return rec

def remove(k, pred):
    lst = kind(k)
    before = len(lst)
    lst[:] = [r for r in lst if not pred(r)]
    return before - len(lst)

def where(k, **eq):
    return [r for r in kind(k) if all(str(r.get(f)) == str(v) for f, v in eq.items())]

def to_int(v, default):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default

def text_match(rec, key, fields):
    if not key:
        return True
    key = str(key).lower()
    return any(key in str(rec.get(f) or "").lower() for f in fields)

def page(items, body, size_default=10, zero_based=False, page_key=None, size_key=None):
    """Page a list; answers list plus every paging flag callers read (isLastPage, hasNextPage,
    total, rows) and PageModel fields."""
    size = to_int(body.get(size_key) if size_key else
                  body.get("pageSize", body.get("pagesize", body.get("pageCount"))), size_default)
    num = to_int(body.get(page_key) if page_key else
                 body.get("pageNum", body.get("page", body.get("pageIndex"))), 0 if zero_based else 1)
    if zero_based:
        num += 1
    size = max(size, 1)
    num = max(num, 1)
    total = len(items)
    chunk = items[(num - 1) * size: num * size]
    pages = (total + size - 1) // size
    last = num * size >= total
    return {"list": chunk, "total": total, "rows": total, "pageNum": num, "pageSize": size,
            "pages": pages, "size": len(chunk), "isFirstPage": num == 1, "isLastPage": last,
            "hasNextPage": not last, "hasPreviousPage": num > 1, "lastPage": pages,
            "prePage": num - 1, "startRow": (num - 1) * size}

def cursor_page(items, body, size_default=10, field="cursor"):
    """Items sorted newest first; cursor '-1'/empty = first page, else rows older than cursor."""
    size = to_int(body.get("pageSize", body.get("pagesize")), size_default)
    cur = str(body.get("cursor") or "-1")
    if cur not in ("-1", "", "0", "null"):
        c = to_int(cur, None)
        items = [r for r in items if c is None or to_int(r.get(field), 0) < c]
    chunk = items[:size]
    return {"list": chunk, "total": len(items), "isLastPage": len(items) <= size,
            "hasNextPage": len(items) > size}

def newest(items, field="createTime"):
    return sorted(items, key=lambda r: to_int(r.get(field), 0), reverse=True)

# ----------------------------------------------------------------------------- users / sessions
def user_pub(u):
    """A user as FriendItem / userInfo (no password)."""
    if not u:
        return None
    d = {k: v for k, v in u.items() if k not in ("password", "imPassword")}
    d.setdefault("username", u.get("name"))
    d.setdefault("realname", u.get("name"))
    d["userId"] = u["id"]
    d.setdefault("phoneNumber", u.get("mobile"))
    d.setdefault("avatar", "{base}/files/placeholder.png")
    return d

def user_by(uid):
    return find("users", uid)

def user_name(uid):
    u = user_by(uid)
    return (u or {}).get("name", "")

def login(body):
    name = str(body.get("username") or body.get("mobile") or body.get("phoneNumber") or "").strip()
    if not name:
        raise ApiError(BAD, "username is required")
    with LOCK:
        u = next((x for x in kind("users") if name in (x.get("name"), x.get("username"),
                                                       x.get("mobile"), x.get("phoneNumber"))), None)
        if u is None:
            mobile = name if name.lstrip("+").isdigit() else ""
            u = add("users", {"name": name, "username": name, "mobile": mobile, "phoneNumber": mobile,
                              "avatar": "{base}/files/placeholder.png", "jobPosition": "",
                              "organizationId": "", "organizationName": "", "introduce": "",
                              "email": "", "points": 0, "password": str(body.get("password") or "")})
        u.setdefault("imPassword", secrets.token_hex(8))
        token = "Bearer " + secrets.token_hex(16)
        SESSIONS[token] = u["id"]
        im_account(u)
    return {"token": token, "userId": u["id"], "userInfo": user_pub(u), "imPassword": u["imPassword"]}

def im_account(u):
    """The chat server (stubs/prosody, Debian's prosody) gets the account <userId>_uc@ul with the
    IM password, and the organisations' rooms (rooms.json in its data directory). Skipped where
    prosody is not installed; the accounts are files, so prosody need not be running."""
    if not shutil.which("prosodyctl"):
        return
    root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..")
    os.makedirs(os.path.join(root, "target", "prosody"), exist_ok=True)
    rooms = {o["id"]: {"name": o.get("organizationName", ""), "owner": o.get("creatorId", ""),
                       "members": [m["userId"] for m in where("members", orgId=o["id"])]} for o in kind("orgs")}
    with open(os.path.join(root, "target", "prosody", "rooms.json"), "w") as f:
        json.dump(rooms, f)
    try:
        subprocess.run(["prosodyctl", "--config", "stubs/prosody/prosody.cfg.lua", "register",
                        u["id"] + "_uc", "ul", u["imPassword"]], cwd=root, timeout=20,
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    except (OSError, subprocess.SubprocessError) as e:
        print("prosodyctl: %s" % e, file=sys.stderr)

# ----------------------------------------------------------------------------- decorations
def liked(uid, cid):
    return bool(where("likes", userId=uid, contentId=cid))

def wall_view(w, me):
    w = dict(w)
    cid = w["id"]
    nlikes = len(where("likes", contentId=cid))
    ncom = len(where("comments", contentId=cid))
    is_liked = liked(me, cid)
    author = user_by(w.get("userId")) or {}
    w.update({
        "cursor": str(w.get("createTime")), "likedCount": nlikes, "commentCount": ncom,
        "liked": is_liked, "like": is_liked, "self": w.get("userId") == me,
        "followed": bool(where("wallFollows", userId=me, wallId=cid)),
        "followStatus": bool(where("follows", userId=me, targetId=cid)
                             or where("follows", userId=me, targetId=w.get("userId"))),
        "username": w.get("username") or author.get("name"),
        "avatar": w.get("avatar") or author.get("avatar"),
        "user": {"id": w.get("userId"), "name": author.get("name", w.get("username")),
                 "headUrl": author.get("avatar", "{base}/files/placeholder.png")},
        "favorters": [{"id": l["id"], "user": {"id": l["userId"], "name": user_name(l["userId"])}}
                      for l in where("likes", contentId=cid)],
        "comments": [comment_view(c) for c in newest(where("comments", contentId=cid))[:5]],
    })
    parent = find("walls", w.get("parentId"))
    if parent:   # a forward carries its original, as the app reads it
        w["parentBody"] = wall_view(parent, me)
    if w.get("publishType") == "ENTERPRISE" and w.get("organizationId"):   # the org is the publisher
        w["userId"] = w["user"]["id"] = w["organizationId"]
        org = find("orgs", w["organizationId"])
        if org:
            w["organizationDescription"] = org_desc_page(org)
    return w

def comment_view(c):
    c = dict(c)
    replies = newest(where("comments", parentCommentId=c["id"]))
    c["replyCount"] = len(replies)
    c["latestReply"] = dict(replies[0]) if replies else None
    return c

def org_view(o, me):
    o = dict(o)
    o["followed"] = bool(where("orgFollows", userId=me, orgId=o["id"]))
    o["followedCount"] = len(where("orgFollows", orgId=o["id"]))
    o.setdefault("organizationName", o.get("name"))
    o.setdefault("name", o.get("organizationName"))
    o.setdefault("logoPath", "{base}/files/placeholder.png")
    o["memberCount"] = len(where("members", orgId=o["id"]))
    o["organizationDescription"] = org_desc_page(o)
    return o

def org_desc_page(o):
    """The app loads an organisation's organizationDescription as a page: the address of the page that
    serves its stored description (the stored text stays what search matches)."""
    return "{base}/h5/orgDesc?id=" + o["id"]

def company_item(o, me):
    m = next(iter(where("members", orgId=o["id"], userId=me)), {})
    return {"id": o["id"], "organizationId": o["id"], "organizationName": o.get("organizationName"),
            "logoPath": o.get("logoPath"), "joinType": m.get("role", ""), "joinId": m.get("id", ""),
            "userId": me, "organizationDescription": o.get("organizationDescription", "")}

def my_orgs(me):
    ids = [m["orgId"] for m in where("members", userId=me)]
    return [org_view(o, me) for o in kind("orgs") if o["id"] in ids]

def member_view(m):
    u = user_by(m.get("userId")) or {}
    d = dict(m)
    d.update({"username": u.get("name", ""), "avatar": u.get("avatar"), "phoneNumber": u.get("mobile"),
              "organizationId": m.get("orgId"), "newEmployeeId": m["id"], "relationId": m.get("orgId"),
              "depAndJob": " ".join(x for x in [dep_name(m.get("depId")), m.get("jobPosition", "")] if x),
              "isSelect": False})
    return d

def dep_name(dep_id):
    d = find("departments", dep_id) if dep_id else None
    return d.get("name", "") if d else ""

def share_model(title, rid, kind_path, sub=""):
    link = "{base}/h5/%s?id=%s" % (kind_path, rid)
    return {"isChooseInfo": False, "isChoosePdf": False, "title": title, "id": rid, "link": link,
            "copylink": link, "sub_title": sub, "userLogo": "{base}/files/placeholder.png",
            "imgUrl": "{base}/files/placeholder.png"}

def sys_msg(user_id, msg_type, title, content, ext=None, service_type=""):
    return add("sysMessages", {"userId": user_id, "msgType": msg_type, "title": title, "content": content,
                               "description": content, "hasRead": False, "action": "",
                               "serviceType": service_type, "extObj": ext or {}})

def card_of(cid):
    c = find("cards", cid)
    if not c:
        return None
    c = dict(c)
    u = user_by(c.get("userId")) or {}
    c.setdefault("username", u.get("name"))
    c["cardId"] = c["id"]
    if c.get("isDefault"):   # the app reads a default card by its cardType
        c["cardType"] = "DEFAULT"
    name = str(c.get("username") or c.get("name") or "")
    c["initial"] = name[:1].upper() if name[:1].isalpha() else "#"   # the card list's index letter
    return c

def friends_of(me):
    return [f["friendId"] for f in where("friends", userId=me)]

def make_friends(a, b):
    for x, y in ((a, b), (b, a)):
        if not where("friends", userId=x, friendId=y):
            add("friends", {"userId": x, "friendId": y})

def add_points(me, value, task_code, task_name, record_type="ADD"):
    u = user_by(me)
    u["points"] = to_int(u.get("points"), 0) + value
    return add("pointRecords", {"userId": me, "taskCode": task_code, "taskName": task_name,
                                "pointValue": value, "recordType": record_type, "leftCount": u["points"]})

def level_of(points):
    levels = sorted(kind("pointLevels"), key=lambda l: to_int(l.get("upgradePoints"), 0))
    cur, idx = (levels[0] if levels else {}), 0
    for i, l in enumerate(levels):
        if points >= to_int(l.get("upgradePoints"), 0):
            cur, idx = l, i
    return cur, idx + 1

# ----------------------------------------------------------------------------- handlers
H = {}

def api(*names):
    def deco(fn):
        for n in names:
            H[n] = fn
        return fn
    return deco

# Generic table: method -> (kind, op, options).  op in list/add/update/delete/get/link/unlink.
#   link/unlink: the signed-in user's relation (like, follow, collect) to the record whose id is in
#   body[keys]; target: kinds that must hold that record; answers the relation and its new count.
#   mine: restrict to / stamp with the signed-in user; idkey: body key of the record id;
#   match: {bodyKey: field} equality filters (skipped when empty); search: (bodyKey, [fields]);
#   paged: page the list; nolist: answer the bare list under data.list without paging fields.
GENERIC = {
    "likeWall": ("likes", "link", {"keys": ["wallId"], "field": "contentId", "target": ["walls"]}),
    "likes": ("likes", "link", {"keys": ["entityId"], "field": "contentId", "target": ["walls", "activities"]}),
    "cancelLikeWall": ("likes", "unlink", {"keys": ["wallId"], "field": "contentId"}),
    "unlikes": ("likes", "unlink", {"keys": ["entityId"], "field": "contentId"}),
    "wallFollows": ("wallFollows", "link", {"keys": ["wallId"], "field": "wallId", "target": ["walls"]}),
    "cancelWallFollows": ("wallFollows", "unlink", {"keys": ["wallId"], "field": "wallId"}),
    "follow": ("follows", "link", {"keys": ["id"], "field": "targetId"}),
    "unfollow": ("follows", "unlink", {"keys": ["id"], "field": "targetId"}),
    "followOrg": ("orgFollows", "link", {"keys": ["orgId"], "field": "orgId", "target": ["orgs"], "keep": ["exhibitionId"]}),
    "deleteFollowOrg": ("orgFollows", "unlink", {"keys": ["orgId"], "field": "orgId"}),
    "collectLogistics": ("logisticsCollects", "link", {"keys": ["id"], "field": "logisticsId", "target": ["logistics"]}),
    "deleteCollectLogistics": ("logisticsCollects", "unlink", {"keys": ["id"], "field": "logisticsId"}),
    "followExhibition": ("exhFollows", "link", {"keys": ["exhibitionId"], "field": "exhibitionId", "target": ["exhibitions"]}),
    "cancelFollowExhibition": ("exhFollows", "unlink", {"keys": ["exhibitionId"], "field": "exhibitionId"}),
    "getJobExps": ("jobExps", "list", {"match": {"userId": "userId"}}),
    "addJobExp": ("jobExps", "add", {"mine": True}),
    "updateJobExp": ("jobExps", "update", {"mine": True}),
    "deleteJobExps": ("jobExps", "delete", {"mine": True}),
    "getEduExps": ("eduExps", "list", {"match": {"userId": "userId"}}),
    "addEduExp": ("eduExps", "add", {"mine": True}),
    "updateEduExp": ("eduExps", "update", {"mine": True}),
    "deleteEduExps": ("eduExps", "delete", {"mine": True}),
    "noteUser": ("notes", "add", {"mine": True, "owner": "creatorId"}),
    "updateNoteUser": ("notes", "update", {"mine": True, "owner": "creatorId"}),
    "deleteNoteUser": ("notes", "delete", {"mine": True, "owner": "creatorId", "idkey": "noteId"}),
    "getSort": ("sorts", "list", {"mine": True}),
    "addSort": ("sorts", "add", {"mine": True}),
    "updateSort": ("sorts", "update", {"mine": True}),
    "deleteSort": ("sorts", "delete", {"mine": True}),
    "getSaleSort": ("saleSorts", "list", {"mine": True}),
    "addSaleSort": ("saleSorts", "add", {"mine": True}),
    "updateSaleSort": ("saleSorts", "update", {"mine": True}),
    "deleteSaleSort": ("saleSorts", "delete", {"mine": True}),
    "getProductSell": ("productSell", "list", {"mine": True, "paged": True}),
    "addProductSell": ("productSell", "add", {"mine": True}),
    "updateProductSell": ("productSell", "update", {"mine": True}),
    "deleteProductSell": ("productSell", "delete", {"mine": True}),
    "addProductSale": ("productSale", "add", {"mine": True}),
    "updateProductSale": ("productSale", "update", {"mine": True}),
    "deleteProductSale": ("productSale", "delete", {"mine": True}),
    "orgProductList": ("productSale", "list", {"match": {"matchOrgBeanId": "orgId"}, "published": True}),
    "deleteTag": ("customerTags", "delete", {"mine": True, "idkey": "tagId"}),
    "getLogistics": ("logistics", "list", {"search": ("param", ["serviceName", "organizationName"])}),
    "getHotChannel": ("hotChannels", "list", {}),
    "getBanner": ("banners", "list", {}),
    "getExhibitionList": ("exhibitions", "list", {"paged": True}),
    "getMeetingList": ("meetings", "list", {"paged": True, "match": {"meetingType": "meetingType"}}),
    "getPointLevel": ("pointLevels", "list", {}),
    "pointRecord": ("pointRecords", "list", {"mine": True, "paged": True}),
    "getShopList": ("gifts", "list", {"paged": True}),
    "shopDetail": ("gifts", "get", {}),
    "getVoipRate": ("voipRates", "list", {"paged": True}),
    "getTagTrees": ("tagTree", "list", {}),
    "productIndustry": ("industries", "list", {"search": ("param", ["name"])}),
    "getFile": ("ebooks", "list", {"match": {"orgId": "orgId"}}),
    "getExhEbook": ("ebooks", "list", {"paged": True, "match": {"orgId": "orgId"}}),
    "getOrgShareholderInfo": ("shareholders", "list", {"match": {"orgId": "companyId"}}),
    "getOrgKeyPersoInfo": ("keyPersons", "list", {"match": {"orgId": "companyId"}}),
    "deleteOrder": ("orders", "delete", {"mine": True, "idkey": "orderId", "field": "orderId"}),
    "checkOrderStatus": ("orders", "get", {"mine": True, "idkey": "orderId", "field": "orderId"}),
    "deleteNotice": ("notices", "delete", {"idkey": "connectInfoId", "owner": "toUserId", "mine": True}),
    "deleteFriendApply": ("notices", "delete", {"idkey": "applyId", "owner": "toUserId", "mine": True}),
}

def generic(method, body, me):
    k, op, o = GENERIC[method]
    owner = o.get("owner", "userId")
    field = o.get("field", "id")
    idkey = o.get("idkey", "id")
    if op in ("link", "unlink"):
        tid = next((body.get(x) for x in o["keys"] if body.get(x) not in (None, "")), None)
        f = o["field"]
        if op == "link":
            if o.get("target") and not any(find(t, tid) for t in o["target"]):
                raise ApiError(NOTFOUND, "%s not found" % tid)
            if not where(k, userId=me, **{f: tid}):
                u = user_by(me)
                add(k, dict({"userId": me, f: tid, "userName": u.get("name"), "avatar": u.get("avatar"), "state": 1},
                            **{x: body.get(x) or "" for x in o.get("keep", [])}))
        else:
            remove(k, lambda r: r.get("userId") == me and str(r.get(f)) == str(tid))
        return {"active": op == "link", "count": len(where(k, **{f: tid}))}
    if op == "list":
        items = kind(k)
        if o.get("mine"):
            items = [r for r in items if r.get(owner) == me]
        if o.get("published"):
            items = [r for r in items if published(r, me)]
        for bk, f in o.get("match", {}).items():
            if body.get(bk) not in (None, ""):
                items = [r for r in items if str(r.get(f)) == str(body[bk])]
        if "search" in o:
            bk, fields = o["search"]
            items = [r for r in items if text_match(r, body.get(bk), fields)]
        items = newest(items) if k not in ("pointLevels", "tagTree", "industries", "banners",
                                            "hotChannels") else list(items)
        return page(items, body) if o.get("paged") else {"list": items, "total": len(items)}
    if op == "add":
        rec = {kk: v for kk, v in body.items() if kk != "id"}
        rec[owner] = me
        return add(k, rec)
    rid = body.get(idkey) if idkey in body else next(iter(body.values()), None)
    rec = must(k, rid, field)
    if o.get("mine") and rec.get(owner) not in (me, None):
        raise ApiError(403000, "not yours")
    if op == "get":
        return rec
    if op == "update":
        rec.update({kk: v for kk, v in body.items() if kk != "id" and v is not None})  # null: unchanged
        rec["updateTime"] = now_ms()
        return rec
    remove(k, lambda r: r is rec)
    return {"id": rid}

def exp_dates(method, as_millis):
    """Experience dates arrive as the app's month pickers write them ("2019-3" or "2019-3-1"); work
    entries are read back as millisecond times (WorkExpItem), education entries as year-month text
    (EduExpItem). Anything without a year and month (no end date) is 0 / ""."""
    def fn(b, me):
        for k in ("startTime", "endTime"):
            if k in b:
                ym = [int(x) for x in str(b[k] or "").replace("-", " ").split() if x.isdigit()][:2]
                ok = len(ym) == 2 and 1 <= ym[1] <= 12
                b[k] = (int(time.mktime((ym[0], ym[1], 1, 0, 0, 0, 0, 0, -1)) * 1000) if ok else 0) if as_millis \
                    else ("%d-%02d" % tuple(ym) if ok else "")
        return generic(method, b, me)
    return fn

for _m in ("addJobExp", "updateJobExp", "addEduExp", "updateEduExp"):
    H[_m] = exp_dates(_m, "Job" in _m)

# ---- account
@api("checkLoginStatus")
def h_check(b, me):
    return {"userId": me, "userInfo": user_pub(user_by(me))}

@api("request_otp")
def h_otp(b, me):
    otp = "%06d" % secrets.randbelow(10 ** 6)
    OTPS[str(b.get("phone"))] = otp
    return {"otp": otp, "phone": b.get("phone")}  # no SMS gateway: the code is handed back

@api("resetPwd")
def h_reset(b, me):
    phone = str(b.get("phoneNumber"))
    if not OTPS.get(phone) or OTPS[phone] != str(b.get("otp")):
        raise ApiError(BAD, "wrong or expired verification code")
    u = next((x for x in kind("users") if phone in (x.get("mobile"), x.get("phoneNumber"))), None)
    if not u:
        raise ApiError(NOTFOUND, "no user with this phone number")
    u["password"] = str(b.get("newPwd") or "")
    del OTPS[phone]
    return {}

@api("checkPwd")
def h_checkpwd(b, me):
    u = user_by(me)
    pw = str(b.get("loginPassword") or "")
    if not pw or (u.get("password") and u["password"] != pw):
        raise ApiError(BAD, "wrong password")
    return {}

# ---- moments / wall
def may_see(w, me):
    """A moment's picks from PrivacyMomentActivity ({type, value, key}, a switch on = "1"): without picks
    everyone sees it; with them its author, the author's friends (FRIEND_INFO), the members of each
    picked organisation (ORG_INFO, key = its id) and, with IM_GROUP, those of the picked groups (groupIds)."""
    picks = [p for p in w.get("privacyConfigList") or [] if str(p.get("value")) == "1"]
    if not w.get("privacyConfigList") or w.get("userId") == me:
        return True
    types = {p.get("type") for p in picks}
    orgs = {p.get("key") for p in picks if p.get("type") == "ORG_INFO"}
    orgs |= {o["id"] for o in kind("orgs") if "IM_GROUP" in types and o.get("imGroupId") in (w.get("groupIds") or [])}
    return ("FRIEND_INFO" in types and me in friends_of(w["userId"])) or \
        any(m["orgId"] in orgs for m in where("members", userId=me))

def walls_for(me, items):
    return [wall_view(w, me) for w in newest(items) if may_see(w, me)]

@api("queryMoments")
def h_moments(b, me):
    return cursor_page(walls_for(me, kind("walls")), b)

@api("queryMomentsById")
def h_moments_by(b, me):
    items = kind("walls")
    oid = b.get("orgId")
    if oid:
        items = [w for w in items if oid in (w.get("organizationId"), w.get("userId"), w.get("channelId"))]
    if b.get("type"):
        items = [w for w in items if w.get("publishType", "ENTERPRISE") == b["type"]]
    views = walls_for(me, items)
    if str(b.get("isHot")).lower() == "true":   # most liked first; the cursor becomes a rank
        views.sort(key=lambda w: w["likedCount"], reverse=True)
        for i, w in enumerate(views):
            w["cursor"] = str(len(views) - i)
    return cursor_page(views, b)

@api("publishMoment")
def h_publish(b, me):
    images = [str(i) for i in (b.get("images") or [])]
    if not str(b.get("content") or "").strip() and not images:
        raise ApiError(BAD, "a post needs text or pictures")
    w = add("walls", {"userId": me, "publishType": b.get("publishType") or "PERSONAL", "wallType": "WALL",
                      "type": "image" if images else "text", "content": b.get("content") or "",
                      "htmlContent": b.get("content") or "", "parentId": b.get("parentId") or "",
                      "fileContent": json.dumps([{"publicUrl": i} for i in images]),
                      "photos": images, "thumbImages": images, "createTime": now_ms(),
                      "privacyConfigList": b.get("privacyConfigList") or [], "groupIds": b.get("groupIds") or []})
    return wall_view(w, me)

@api("deleteMoment", "deleteWall")
def h_del_wall(b, me):
    w = must("walls", b.get("wallId"), what="post")
    if w.get("userId") != me:
        raise ApiError(403000, "only the author can delete this post")
    remove("walls", lambda r: r is w)
    for k in ("likes", "comments"):
        remove(k, lambda r: r.get("contentId") == w["id"])
    remove("wallFollows", lambda r: r["wallId"] == w["id"])
    return {"id": w["id"]}

@api("getWallFollows")
def h_wall_follows(b, me):
    ids = [f["wallId"] for f in newest(where("wallFollows", userId=me))]
    items = [wall_view(find("walls", i), me) for i in ids if find("walls", i)]
    return page(items, b)

@api("shareWall")
def h_share_wall(b, me):
    w = must("walls", b.get("momentId"), what="post")
    return share_model(w.get("title") or (w.get("content") or "")[:30], w["id"], "dynamicDetail",
                       user_name(w.get("userId")))

@api("getUserVcardList", "getUsers")
def h_my_cards(b, me):
    own = [card_of(c["id"]) for c in kind("cards") if c.get("userId") == me]
    held = [card_of(h["cardId"]) for h in where("cardHolder", userId=me) if find("cards", h["cardId"])]
    return {"list": own + held, "total": len(own) + len(held)}

@api("getPloymerization")
def h_poly(b, me):
    cat = str(b.get("category") or "WALL")
    fol = followed_ids(me)
    rows = []
    for typ, k in (("ACTIVITY", "activities"), ("WALL", "walls")):
        for w in kind(k):
            if may_see(w, me) and (cat == typ or w.get("category") == cat or (
                    cat == "ATTENTION" and (w.get("userId") in fol or w["id"] in fol or w.get("organizationId") in fol))):
                rows.append({"timelinePolymerizationType": typ, "entity": wall_view(w, me)})
    rows.sort(key=lambda r: to_int(r["entity"].get("createTime"), 0), reverse=True)
    return page(rows, b)

def followed_ids(me):
    return [f["targetId"] for f in where("follows", userId=me)]

@api("getComment")
def h_comments(b, me):
    parent = b.get("parentId") or ""
    items = [comment_view(c) for c in newest(where("comments", contentId=b.get("wallId")))
             if (c.get("parentCommentId") or "") == parent] if b.get("wallId") else \
        [comment_view(c) for c in newest(where("comments", parentCommentId=parent))]
    for c in items:
        c["cursor"] = str(c["createTime"])
    return cursor_page(items, b, field="createTime")

def add_comment(me, wall_id, content, parent="", reply_id=""):
    if not str(content or "").strip():
        raise ApiError(BAD, "comment is empty")
    must("walls", wall_id, what="post")
    u = user_by(me)
    return add("comments", {"contentId": wall_id, "content": content, "userId": me,
                            "userName": u.get("name"), "avatar": u.get("avatar"), "state": 1, "type": "WALL",
                            "parentCommentId": parent or "", "replyId": reply_id or ""})

@api("addComment")
def h_add_comment(b, me):
    return add_comment(me, b.get("contentId"), b.get("content"), b.get("parentCommentId"))

@api("deleteComment")
def h_del_comment(b, me):
    c = must("comments", b.get("commentId"), what="comment")
    if c["userId"] != me:
        raise ApiError(403000, "only the author can delete this comment")
    remove("comments", lambda r: r is c or r.get("parentCommentId") == c["id"])
    return {"id": c["id"]}

@api("getLikeList")
def h_like_list(b, me):
    return page(newest(where("likes", contentId=b.get("wallId"))), b)

# legacy (code 200 / result / description) moment calls
@api("commentMoments")
def h_legacy_comment(b, me):
    c = add_comment(me, b.get("momentId"), b.get("content"), reply_id=b.get("replyUserId"))
    return "comment added", c

@api("deleteMoments")
def h_legacy_delete(b, me):
    h_del_wall({"wallId": b.get("circleId")}, me)
    return "deleted", None

@api("likeMoments")
def h_legacy_like(b, me):
    if str(b.get("action")) == "cancel":
        generic("cancelLikeWall", {"wallId": b.get("circleId")}, me)
        return "like cancelled", None
    generic("likeWall", {"wallId": b.get("circleId")}, me)
    return "liked", None

@api("uploadImagesToMoments")
def h_legacy_upload(b, me):
    urls = b.get("_files_urls") or []
    if not urls:
        raise ApiError(BAD, "no image in request")
    return {"image_urls": urls}, None

@api("requestSetMomentBackgroud")
def h_legacy_bg(b, me):
    user_by(me)["momentBackground"] = b.get("imageUrl")
    return {"backgroud_url": b.get("imageUrl")}, None

@api("translate")
def h_translate(b, me):
    """A plain stand-in for the outside translation service: it translates nothing and answers
    the text as it was sent, so that the app's own code runs through."""
    return {"text": b.get("text") or "", "to": b.get("to") or ""}

LEGACY = {"commentMoments", "deleteMoments", "likeMoments", "uploadImagesToMoments", "requestSetMomentBackgroud"}

# ---- search
def published(p, me):
    """Goods saved unpublished or taken down (state 0) reach only their owner."""
    return str(p.get("state")) != "0" or p.get("userId") == me

def product_view(p):
    p = dict(p)
    p.setdefault("imgs", [])
    if p["imgs"] and not p.get("image"):
        p["image"] = p["imgs"][0].get("picturePath") if isinstance(p["imgs"][0], dict) else p["imgs"][0]
    return p

@api("getSearchData")
def h_search(b, me):
    st, key = str(b.get("searchType") or "ALL"), b.get("searchKey") or ""
    walls = [w for w in walls_for(me, kind("walls")) if text_match(w, key, ["content", "title", "username"])]
    orgs = [org_view(o, me) for o in kind("orgs") if text_match(o, key, ["organizationName", "organizationDescription", "industryName"])]
    goods = [product_view(p) for p in newest(kind("productSale")) if published(p, me)
             and text_match(p, key, ["name", "model", "typeName", "industryName", "orgName"])]
    if st == "ALL":
        n = to_int(b.get("pageSize"), 2)
        return {"contentList": walls[:n], "orgList": orgs[:n], "productList": goods[:n]}
    if st == "CONTENT":
        return cursor_page(walls, b)
    if st == "ORG":
        return page(orgs, b)
    if st == "GOODS":
        return page(goods, b)
    if st == "ORG_SELL":
        # suppliers: orgs whose goods on sale match the key; when none, the orgs that match it
        sellers = [org_view(o, me) for o in kind("orgs") if any(p.get("orgId") == o["id"] for p in goods)] or orgs
        return cursor_page(newest([dict(o, loginName=o.get("organizationName")) for o in sellers]), b, field="createTime")
    raise ApiError(BAD, "unknown searchType " + st)

@api("getSearchKey")
def h_search_key(b, me):
    st = b.get("searchType") or "USER"
    return page([w["word"] for w in kind("hotWords") if w.get("searchType") == st], b, 6, page_key="index")

def industry_of(u):
    return u.get("industryName") or (find("orgs", u.get("organizationId")) or {}).get("industryName") or ""

def schools_of(uid):
    return {str(e.get("schoolName") or "").strip().lower() for e in where("eduExps", userId=uid)} - {""}

def in_category(t, u, mine):
    """The find-people tabs, from the users' own data: POPULAR (looked at), HOMETOWN, SAMEINDUSTRY
    (their organisation's industry), ALUMNA (a school in common)."""
    if t == "ALL":
        return True
    if t == "POPULAR":
        return to_int(u.get("hotCount"), 0) > 0
    if t == "HOMETOWN":
        return bool(mine.get("hometown")) and u.get("hometown") == mine.get("hometown")
    if t == "SAMEINDUSTRY":
        return bool(industry_of(mine)) and industry_of(u) == industry_of(mine)
    if t == "ALUMNA":
        return bool(schools_of(u["id"]) & schools_of(mine["id"]))
    return t in (u.get("tags") or [])

@api("peopleSearch")
def h_people(b, me):
    key, t = b.get("key") or "", str(b.get("type") or "ALL")
    items = [user_pub(u) for u in kind("users") if u["id"] != me
             and text_match(u, key, ["name", "mobile", "jobPosition", "organizationName", "introduce"])
             and in_category(t, u, user_by(me))]
    items.sort(key=lambda u: to_int(u.get("hotCount"), 0), reverse=True)
    for u in items:
        u["followCount"] = len(where("follows", targetId=u["id"]))
    return page(items, b)

@api("lookPersonHotCountPlusOne")
def h_hot(b, me):
    u = must("users", b.get("userId"), what="user")
    u["hotCount"] = to_int(u.get("hotCount"), 0) + 1
    return {"hotCount": u["hotCount"]}

@api("searchCompany")
def h_search_company(b, me):
    key = b.get("companyName") or ""
    return {"list": [company_item(o, me) for o in kind("orgs") if text_match(o, key, ["organizationName"])]}

@api("securityOrgSearch")
def h_registry_search(b, me):
    items = [c for c in kind("companies") if text_match(c, b.get("keyword"), ["companyName"])]
    if not items:
        return None     # no match: the app shows 未查询到企业信息 on empty data
    return page(items, {"page": b.get("page"), "pageSize": 20})

@api("queryOrgInfo")
def h_registry_detail(b, me):
    c = find("companies", b.get("companyName"), "companyName") or \
        next((x for x in kind("companies") if text_match(x, b.get("companyName"), ["companyName"])), None)
    if not c:
        raise ApiError(NOTFOUND, "company not found")
    return {"companyAllVoModel": c}

@api("queryOrgInfoPageView")
def h_registry_page(b, me):
    return "{base}/h5/org_query?companyName=" + str(b.get("companyName") or "")

# ---- cards, privacy, exchange
CARD_FIELDS = ("organizationId", "hfCardDetails", "avatar", "cardStyle", "cardBgImg", "jobPosition")

def card_from_body(b, rec):
    for k in CARD_FIELDS:
        if k in b:
            rec[k] = b[k]
    det = rec.get("hfCardDetails") or []
    front = next((d for d in det if isinstance(d, dict)), {})
    for d in det:
        if isinstance(d, dict):
            d.setdefault("id", new_id())
    rec.update({"name": front.get("name", rec.get("name", "")),
                "jobPosition": front.get("jobPosition", rec.get("jobPosition", "")),
                "orgName": front.get("companyName", rec.get("orgName", ""))})
    o = find("orgs", rec.get("organizationId"))
    if o:
        rec["orgName"] = rec["orgName"] or o.get("organizationName")
        rec["organizationLogo"] = o.get("logoPath")
    return rec

@api("createCard")
def h_create_card(b, me):
    rec = card_from_body(b, {"userId": me, "authStatus": "NONE", "cardType": "PERSONAL", "isDefault": not where("cards", userId=me),
                             "username": user_name(me), "privacy": {}})
    return add("cards", rec)

@api("updateCard")
def h_update_card(b, me):
    c = must("cards", b.get("id"), what="card")
    if c["userId"] != me:
        raise ApiError(403000, "not your card")
    card_from_body(b, c)
    c["updateTime"] = now_ms()
    return c

@api("deleteCard")
def h_delete_card(b, me):
    c = must("cards", b.get("cardId"), what="card")
    if c["userId"] == me:
        remove("cards", lambda r: r is c)
        remove("cardHolder", lambda r: r["cardId"] == c["id"])
        own = newest(where("cards", userId=me))
        if c.get("isDefault") and own:   # one card stays the default
            own[0]["isDefault"] = True
    else:  # someone else's card: drop it from my card holder
        if not remove("cardHolder", lambda r: r["userId"] == me and r["cardId"] == c["id"]):
            raise ApiError(403000, "not your card")
    return {"id": c["id"]}

@api("cardDefault")
def h_card_default(b, me):
    c = must("cards", b.get("cardId"), what="card")
    for x in where("cards", userId=me):
        x["isDefault"] = x is c
    return c

@api("cardAuth")
def h_card_auth(b, me):
    c = must("cards", b.get("cardId"), what="card")
    if c.get("authStatus") == "AUTHING":
        raise ApiError(BAD, "authentication already requested")
    c["authStatus"] = "AUTHING"
    return c

@api("getCardPrivacy")
def h_get_privacy(b, me):
    c = must("cards", b.get("cardId"), what="card")
    p = c.setdefault("privacy", {})
    out = []
    for t in DB.get("privacyTypes", [{"id": "USER_ORG_SEARCHABLE"}]):
        t = t["id"]
        v = p.get(t, "" if t == "USER_ORG_SEARCHABLE" else "1")
        ext = ",".join((find("orgs", i) or {}).get("organizationName", "") for i in v.split(",") if i and i != "0") \
            if t == "USER_ORG_SEARCHABLE" else ""
        out.append({"type": t, "value": v, "ext": ext})
    return {"list": out}

@api("setCardPrivacy")
def h_set_privacy(b, me):
    c = must("cards", b.get("cardId"), what="card")
    if c["userId"] != me:
        raise ApiError(403000, "not your card")
    if "enable" in b:
        v = "1" if str(b["enable"]).lower() in ("true", "1") else "0"
    else:
        v = str(b.get("value") or "")
    c.setdefault("privacy", {})[str(b.get("type"))] = v
    return {"type": b.get("type"), "value": v}

def card_request(me, to_user, card_ids, configs, service_type="CARD_EXCHANGE"):
    to = must("users", to_user, what="user")
    if to["id"] == me:
        raise ApiError(BAD, "cannot send a request to yourself")
    cards = [card_of(i) for i in (card_ids or []) if find("cards", i)]
    u = user_by(me)
    ext = {"card_info": {"cards": cards, "status": "APPLY", "fromUserId": me, "toUserId": to["id"],
                         "privacyConfigList": configs or []},
           "userId": me, "username": u.get("name"), "avatar": u.get("avatar"), "phoneNumber": u.get("mobile")}
    n = add("notices", {"fromUserId": me, "toUserId": to["id"], "type": service_type, "status": "APPLY",
                        "extData": ext})
    sys_msg(to["id"], "FRIEND_STEWARD" if service_type == "FRIEND_AUTH" else "CARD_STEWARD", "New request",
            "%s wants to %s" % (u.get("name"), {"CARD_EXCHANGE": "exchange cards", "CARD_PUSH": "hand you a card"}
                                .get(service_type, "add you as a friend")), {"id": n["id"], "userId": me, "username": u.get("name")},
            service_type)
    return n

@api("setExchangeCardOnlyPrivacy")
def h_apply_card(b, me):
    n = card_request(me, b.get("toUserId"), b.get("fromCardIdList"), b.get("hfUserPrivacyConfigList"))
    return {"connectInfoId": n["id"]}

@api("setApplyCardPrivacy")
def h_push_card(b, me):
    """My cards handed over (DELIVERCARDS): a CARD_PUSH the other side takes or refuses."""
    n = card_request(me, b.get("toUserId"), b.get("fromCardIdList"), b.get("hfUserPrivacyConfigList"), "CARD_PUSH")
    n["extData"]["card_info"]["backPushStatus"] = "UNTREATED"
    return {"connectInfoId": n["id"]}

def keep_friend_privacy(me, fid, b):
    remove("friendPrivacy", lambda r: r["userId"] == me and r["friendId"] == fid)
    return add("friendPrivacy", {"userId": me, "friendId": fid, "cardIdList": b.get("cardIdList") or [],
                                 "privacyConfigList": b.get("privacyConfigList") or [],
                                 "ebookIds": [i for i in str(b.get("ebookIds") or "").split(",") if i]})

@api("setExchangeCardPrivacy")
def h_exchange_privacy(b, me):
    """A friend request (FRIEND_AUTH) with what the requester shares once accepted."""
    fid = b.get("friendId")
    if fid in friends_of(me):
        raise ApiError(BAD, "already friends")
    n = card_request(me, fid, b.get("cardIdList"), b.get("privacyConfigList"), "FRIEND_AUTH")
    keep_friend_privacy(me, fid, b)
    return {"connectInfoId": n["id"]}

@api("handle")
def h_handle(b, me):
    n = must("notices", b.get("connectInfoId"), what="request")
    if n["toUserId"] != me and n["fromUserId"] != me:
        raise ApiError(403000, "not your request")
    ext = b.get("extObj") or {}
    if isinstance(ext, str):
        ext = json.loads(ext or "{}")
    status = ext.get("status") or ext.get("backPushStatus") or "AGREE"
    n["status"] = status
    n["extData"].setdefault("card_info", {})["status"] = status
    if status == "CONSENT":   # a friend request accepted, with what the accepter shares
        keep_friend_privacy(me, n["fromUserId"], ext)
    if status in ("AGREE", "CONSENT"):
        for c in n["extData"]["card_info"].get("cards") or []:
            if not where("cardHolder", userId=n["toUserId"], cardId=c["id"]):
                add("cardHolder", {"userId": n["toUserId"], "cardId": c["id"]})
        if n["type"] == "CARD_PUSH":   # a handed-over card is only taken, nothing goes back
            return {"status": status}
        make_friends(n["fromUserId"], n["toUserId"])
        for c in where("cards", userId=n["toUserId"]):
            if c.get("isDefault") and not where("cardHolder", userId=n["fromUserId"], cardId=c["id"]):
                add("cardHolder", {"userId": n["fromUserId"], "cardId": c["id"]})
    return {"status": status}

@api("shareCardNew")
def h_share_card(b, me):
    c = must("cards", b.get("cardId"), what="card")
    s = share_model(c.get("name") or user_name(c["userId"]), c["id"], "card", c.get("orgName", ""))
    s["link"] += "&ebookIds=%s&profileVisible=%s" % (b.get("ebookIds", ""), b.get("profileVisible", "true"))
    s["copylink"] = s["link"]
    s["isChoosePdf"] = bool(b.get("ebookIds"))
    s["isChooseInfo"] = str(b.get("profileVisible")) == "true"
    return s

@api("getAllEbook")
def h_all_ebook(b, me):
    orgs = [o["id"] for o in my_orgs(me)]
    return {"list": [e for e in kind("ebooks") if e.get("orgId") in orgs or e.get("userId") == me]}

# ---- friends, profile
@api("getFriendsUsers")
def h_friends(b, me):
    fl = [user_pub(user_by(i)) for i in friends_of(me) if user_by(i)]
    return {"list": fl, "total": len(fl)}

@api("getApplyFriends")
def h_apply_friends(b, me):
    items = [{"id": n["id"], "type": n["type"], "createTime": n["createTime"], "status": n["status"],
              "ext": json.dumps(n["extData"], ensure_ascii=False)} for n in newest(where("notices", toUserId=me))]
    return page(items, b)

@api("findUserById")
def h_find_user(b, me):
    u = must("users", b.get("userId"), what="user")
    if u["id"] != me:
        add("profileViews", {"userId": u["id"], "viewerId": me, "seen": False})
    d = user_pub(u)
    allowed = []
    for fp in where("friendPrivacy", userId=u["id"], friendId=me):
        allowed += [e for e in kind("ebooks") if e["id"] in (fp.get("ebookIds") or [])]
    d["allowedEbooks"] = allowed
    d["isFriend"] = me in friends_of(u["id"])
    d["notes"] = [dict(n, creatTime=n["createTime"], relationId=n["userId"])   # as RecordItem reads them
                  for n in newest(where("notes", creatorId=me, userId=u["id"]))]
    d["cards"] = [card_of(c["id"]) for c in where("cards", userId=u["id"])]
    return d

@api("queryUsersNew")
def h_query_users(b, me):
    ids = b.get("userIds") or []
    return {"list": [user_pub(u) for u in kind("users") if u["id"] in ids]}

def visitors(me, seen):
    groups = {}
    for v in where("profileViews", userId=me):
        if bool(v.get("seen")) != seen:
            continue
        g = groups.setdefault(v["viewerId"], {"maxTime": 0, "count": 0})
        g["count"] += 1
        g["maxTime"] = max(g["maxTime"], v["createTime"])
    out = []
    for vid, g in groups.items():
        u = user_by(vid) or {}
        out.append(dict(g, userId=vid, username=u.get("name"), avatar=u.get("avatar"),
                        organizationName=u.get("organizationName", "")))
    return sorted(out, key=lambda x: x["maxTime"], reverse=True)

@api("viewUserProfileTotalCount")
def h_views_total(b, me):
    return {"oldTotal": len(visitors(me, True)), "newTotal": len(visitors(me, False))}

@api("viewUserProfileNew")
def h_views_new(b, me):
    return {"list": visitors(me, False)}

@api("viewUserProfileSeen")
def h_views_seen(b, me):
    for v in where("profileViews", userId=me):
        v["seen"] = True
    return {}

@api("viewUserProfileOld")
def h_views_old(b, me):
    return page(visitors(me, True), b, zero_based=True)

# ---- organisations
@api("getOrgInfo")
def h_org_info(b, me):
    o = org_view(must("orgs", b.get("orgId"), what="organisation"), me)
    o["isMember"] = bool(where("members", orgId=o["id"], userId=me))
    return o

@api("getFollowOrg")
def h_follow_orgs(b, me):
    uid = b.get("userId") or me
    ids = [f["orgId"] for f in newest(where("orgFollows", userId=uid))]
    return page([org_view(find("orgs", i), me) for i in ids if find("orgs", i)], b)

@api("exitOrg")
def h_exit_org(b, me):
    o = must("orgs", b.get("orgId"), what="organisation")
    if not where("members", orgId=o["id"], userId=me):
        return {"status": 0, "msg": "you are not a member of this organisation"}
    if o.get("creatorId") == me:
        return {"status": 0, "msg": "the creator cannot leave the organisation"}
    remove("members", lambda r: r["orgId"] == o["id"] and r["userId"] == me)
    return {"status": 1, "msg": "left"}

@api("orgCreated")
def h_org_create(b, me):
    name = str(b.get("name") or "").strip()
    if not name:
        raise ApiError(BAD, "name is required")
    if any(o.get("organizationName") == name for o in kind("orgs")):
        raise ApiError(BAD, "an organisation with this name already exists")
    o = add("orgs", {"organizationName": name, "name": name, "type": b.get("type") or "COMPANY",
                     "industryCode": b.get("industryCode"), "industryName": b.get("industryName"),
                     "memberScale": b.get("memberScale"), "contactEmail": b.get("email"), "creatorId": me,
                     "logoPath": "{base}/files/placeholder.png", "organizationDescription": "",
                     "imGroupId": new_id(), "hfOrganizationBasicInfo": {"address": b.get("address")}})
    add("members", {"orgId": o["id"], "userId": me, "role": "CREATOR", "jobPosition": "", "depId": "", "seq": "1"})
    return o

def grouped_orgs(me):
    groups = {}
    for o in my_orgs(me):
        groups.setdefault(o.get("type", "COMPANY"), []).append(o)
    names = {t["id"]: t["name"] for t in kind("orgTypes")}
    return {"list": [{"name": names.get(t, t), "type": t, "list": lst} for t, lst in groups.items()]}

@api("fetchOrgList")
def h_fetch_orgs(b, me):
    return grouped_orgs(me)

@api("getOrgCards")
def h_org_cards(b, me):
    out = {t: [] for t in ("COMPANY", "CHAMBER_OF_COMMERCE", "ASSOCIATION", "SCHOOL_LEVEL_ENTERPRISE", "CIRCLE")}
    for o in my_orgs(me):
        out.setdefault(o.get("type", "COMPANY"), []).append({
            "id": o["id"], "cardId": o["id"], "organizationId": o["id"], "orgName": o["organizationName"],
            "name": o["organizationName"], "avatar": o.get("logoPath"), "organizationLogo": o.get("logoPath"),
            "organizationDescription": o.get("organizationDescription"), "cardType": o.get("type"),
            "userId": me, "username": user_name(me)})
    return out

@api("getUserOrgs")
def h_user_orgs(b, me):
    return {"list": [company_item(o, me) for o in my_orgs(me)]}

@api("getUserExhOrgs")
def h_user_exh_orgs(b, me):
    return {"list": my_orgs(me)}

@api("getSystemInfo")
def h_sysinfo(b, me):
    return page(newest(where("sysMessages", userId=me)), b, size_default=100)

@api("hasReadMsg")
def h_read_all(b, me):
    n = 0
    for m in where("sysMessages", userId=me):
        n += not m.get("hasRead")
        m["hasRead"] = True
    return {"count": n}

@api("applyOrgInvite")
def h_org_invite(b, me):
    msg = next((m for m in where("sysMessages", userId=me) if str((m.get("extObj") or {}).get("id")) == str(b.get("inviteId"))), None)
    if not msg:
        raise ApiError(NOTFOUND, "invitation not found")
    ext = msg["extObj"]
    ext["joinStatus"] = b.get("type") or "APPROVE"
    msg["action"], msg["hasRead"] = ext["joinStatus"], True
    if ext["joinStatus"] == "APPROVE" and not where("members", orgId=ext.get("organizationId"), userId=me):
        add("members", {"orgId": ext.get("organizationId"), "userId": me, "role": "MEMBER", "jobPosition": "", "depId": ""})
    return msg

@api("actionForSysMsg")
def h_sysmsg_action(b, me):
    m = must("sysMessages", b.get("sysMsgId"), what="message")
    m["action"], m["hasRead"] = b.get("action"), True
    if (m.get("extObj") or {}).get("organizationId") and b.get("action") == "APPROVE":
        return h_org_invite({"inviteId": m["extObj"].get("id"), "type": "APPROVE"}, me)
    return m

@api("getOrgUser")
def h_org_user(b, me):
    u = user_by(me)
    m = next(iter(where("members", orgId=b.get("orgId"), userId=me)), {})
    return {"userId": me, "username": u.get("name"), "jobPosition": m.get("jobPosition") or u.get("jobPosition", ""),
            "phoneNumber": u.get("mobile", ""), "orgId": b.get("orgId")}

# ---- products matching, customers
def org_hits(p):
    hits = {}
    for s in kind("productSale"):
        if str(s.get("state")) == "0":   # unpublished goods match no purchase
            continue
        if (p.get("industryId") and s.get("industryId") == p.get("industryId")) or \
                (p.get("typeName") and s.get("typeName") == p.get("typeName")) or text_match(s, p.get("name"), ["name"]):
            o = find("orgs", s.get("orgId"))
            if o:
                h = hits.setdefault(o["id"], {"id": o["id"], "avatar": o.get("logoPath"), "userName": o["organizationName"],
                                              "type": "ORGANIZATION", "tagNames": []})
                if s.get("industryName") and s["industryName"] not in h["tagNames"]:
                    h["tagNames"].append(s["industryName"])
    p["matched"] = bool(hits)
    return hits

@api("matchOrgList")
def h_match_orgs(b, me):
    p = find("productSell", b.get("productId"))
    if not p:
        return {"list": []}
    return {"list": [dict(h, tagNames=",".join(h["tagNames"])) for h in org_hits(p).values()]}

@api("getProductSell")
def h_product_sell(b, me):
    # a purchase is matched against the goods on sale each time it is listed
    for p in where("productSell", userId=me):
        org_hits(p)
    return generic("getProductSell", b, me)

@api("getCustomerTagList")
def h_tag_list(b, me):
    tags = [dict(t, tagCount=len(where("customers", tagId=t["id"]))) for t in where("customerTags", userId=me)]
    cust = [t for t in tags if t.get("roleType") == "CUSTOMER"]
    sup = [t for t in tags if t.get("roleType") == "SUPPLIER"]
    ids = lambda ts: {c["customerId"] for t in ts for c in where("customers", tagId=t["id"])}
    return {"countCustomerAll": len(ids(cust)), "countSupplierAll": len(ids(sup)),
            "customerTagList": cust, "supplierTagList": sup}

@api("addTag")
def h_add_tag(b, me):
    name = str(b.get("tagName") or "").strip()
    if not name:
        raise ApiError(BAD, "tagName is required")
    if any(t["tagName"] == name and t.get("roleType") == b.get("roleType") for t in where("customerTags", userId=me)):
        raise ApiError(BAD, "tag already exists")
    return add("customerTags", {"userId": me, "tagName": name, "roleType": b.get("roleType") or "CUSTOMER", "tagCount": 0})

@api("getCustomerList")
def h_customers(b, me):
    items = [c for c in newest(where("customers", userId=me)) if not b.get("tagId") or c["tagId"] == b["tagId"]]
    return page(items, b)

@api("deleteCustomer")
def h_del_customer(b, me):
    n = remove("customers", lambda r: r["userId"] == me and b.get("customerId") in (r["id"], r["customerId"])
               and (not b.get("tagId") or r["tagId"] == b.get("tagId")))
    if not n:
        raise ApiError(NOTFOUND, "customer not found")
    return {"removed": n}

@api("addCustomerByTag")
def h_add_customer(b, me):
    cid, ctype = b.get("customerId"), b.get("customerType") or "USER"
    src = find("orgs", cid) if ctype == "ORGANIZATION" else find("users", cid)
    if not src:
        raise ApiError(NOTFOUND, "customer not found")
    name = src.get("organizationName") if ctype == "ORGANIZATION" else src.get("name")
    avatar = src.get("logoPath") if ctype == "ORGANIZATION" else src.get("avatar")
    tag_ids = b.get("tagIds") or []
    if isinstance(tag_ids, str):
        tag_ids = [t for t in tag_ids.split(",") if t]
    remove("customers", lambda r: r["userId"] == me and r["customerId"] == cid)
    for t in tag_ids:
        must("customerTags", t, what="tag")
        add("customers", {"userId": me, "customerId": cid, "tagId": t, "userName": name, "avatar": avatar, "type": ctype})
    return {"customerId": cid, "tagIds": tag_ids}

# ---- logistics
@api("getLogisticsCollect")
def h_logi_collected(b, me):
    ids = [c["logisticsId"] for c in where("logisticsCollects", userId=me)]
    return {"list": [l for l in kind("logistics") if l["id"] in ids]}

@api("getIfCollect")
def h_logi_if(b, me):
    l = must("logistics", b.get("id"), what="logistics service")
    l["readcount"] = to_int(l.get("readcount"), 0) + 1
    return {"result": len(where("logisticsCollects", userId=me, logisticsId=b["id"]))}

# ---- exhibitions
def exh_view(e, me):
    e = dict(e)
    e["collected"] = bool(where("exhFollows", userId=me, exhibitionId=e["id"]))
    a = next(iter(newest([x for x in where("exhApplies", exhibitionId=e["id"]) if x.get("userId") == me])), None)
    if a:
        e.update({"applyId": a["id"], "applyOrgId": a.get("orgId"), "applyPrice": a.get("applyPrice", e.get("applyPrice")),
                  "confirmStatus": a.get("confirmStatus"), "rejectResult": a.get("rejectResult", "")})
    e["fansCount"] = len(where("exhFollows", exhibitionId=e["id"]))
    return e

def exh_state(e):
    """NOTSTART / PROCESSING / END by the fair's dates against now (the app's three tabs)."""
    now = now_ms()
    if now < to_int(e.get("startTime"), 0):
        return "NOTSTART"
    return "PROCESSING" if now <= to_int(e.get("endTime"), 0) else "END"

@api("getExhibitionPage")
def h_exh_page(b, me):
    items = [exh_view(e, me) for e in kind("exhibitions")
             if (b.get("state") in (None, "", "ALL") or exh_state(e) == str(b["state"]))
             and text_match(e, b.get("searchName"), ["exhibitionName", "city", "location"])]
    items.sort(key=lambda e: to_int(e.get("startTime"), 0))
    return page(items, b)

@api("getExhibitionList")
def h_exh_list(b, me):
    # the old exhibition list reads status as a flag: the fair has not ended yet
    ans = generic("getExhibitionList", b, me)
    ans["list"] = [dict(e, status=exh_state(e) != "END") for e in ans["list"]]
    return ans

@api("getApplyExhibition")
def h_exh_applied(b, me):
    ids = {a["exhibitionId"] for a in kind("exhApplies") if a.get("userId") == me}
    return page([exh_view(e, me) for e in kind("exhibitions") if e["id"] in ids], b)

@api("getFollowedExhibition")
def h_exh_followed(b, me):
    ids = {f["exhibitionId"] for f in where("exhFollows", userId=me)}
    return page([exh_view(e, me) for e in kind("exhibitions") if e["id"] in ids], b)

@api("getApplyOrgList")
def h_exh_orgs(b, me):
    seen, out = set(), []
    for a in newest(where("exhApplies", exhibitionId=b.get("exhibitionId"))):
        o = find("orgs", a.get("orgId"))
        if o and o["id"] not in seen:
            seen.add(o["id"])
            out.append(dict(org_view(o, me), applyId=a["id"], confirmStatus=a.get("confirmStatus")))
    return page(out, b)

@api("getExhibitionFans")
def h_exh_fans(b, me):
    fans = [user_pub(user_by(f["userId"])) for f in newest(where("exhFollows", exhibitionId=b.get("exhibitionId")))]
    return page([f for f in fans if f], b)

@api("shareExhibition")
def h_exh_share(b, me):
    e = must("exhibitions", b.get("exhibitionId"), what="exhibition")
    return share_model(e["exhibitionName"], e["id"], "exhibition", e.get("city", ""))

@api("exhibitionApply", "exhOrgApply", "exhOrgApplyUser")
def h_exh_apply(b, me):
    e = must("exhibitions", b.get("exhibitionId"), what="exhibition")
    rec = {k: v for k, v in b.items() if k not in ("id", "data", "map")}
    rec.update({"userId": me, "exhibitionId": e["id"], "confirmStatus": "PENDING", "applyPrice": e.get("applyPrice", 0)})
    if rec.get("orgId") and any(a.get("orgId") == rec["orgId"] for a in where("exhApplies", exhibitionId=e["id"])):
        raise ApiError(BAD, "this organisation has already applied")
    return add("exhApplies", rec)

@api("exhApplyCount")
def h_exh_count(b, me):
    return {"rows": len(where("exhApplies", exhibitionId=b.get("exhibitionId")))}

@api("exhibitionQrcode")
def h_exh_qr(b, me):
    return {"url": "{base}/h5/exhibitionSignIn?exhibitionId=%s&orgId=%s&userId=%s" % (b.get("exhibitionId"), b.get("orgId"), me)}

# ---- meetings
@api("meetingApplyUser")
def h_meeting_apply(b, me):
    m = must("meetings", b.get("meetingId"), what="meeting")
    if where("subscriptions", userId=me, meetingId=m["id"]):
        raise ApiError(BAD, "already registered")
    return add("subscriptions", {"userId": me, "meetingId": m["id"]})

@api("mySubList")
def h_my_subs(b, me):
    out = []
    for s in newest(where("subscriptions", userId=me)):
        m = find("meetings", s["meetingId"]) or {}
        out.append({"id": s["id"], "activityName": m.get("meetingName"), "coverImg": m.get("coverImg"),
                    "holdOrg": m.get("orgName"), "type": m.get("meetingType"), "contentUrl": m.get("contentUrl")})
    return page(out, b)

def add_room_members(room, ids, status="INVITE"):
    for uid in ids or []:
        if not where("roomMembers", roomId=room["id"], userId=uid):
            add("roomMembers", {"roomId": room["id"], "userId": uid, "status": status})

@api("createMeeting")
def h_create_meeting(b, me):
    num = 3000 + len(kind("rooms")) + 1
    conf = (DB.get("settings") or [{}])[0]
    room = add("rooms", {"createId": b.get("createId") or me, "groupId": b.get("groupId", ""), "number": str(num),
                         "name": "conference-%d" % num, "status": "OPEN", "configureId": "",
                         "sipUrl": conf.get("sipConference", "127.0.0.1:5064"), "wepUrl": ""})
    add_room_members(room, [me], "CONNECTED")
    add_room_members(room, b.get("memberIds"))
    return room

@api("inviteMeetingMember")
def h_invite_meeting(b, me):
    room = must("rooms", b.get("roomId"), what="meeting room")
    add_room_members(room, b.get("memberIds"))
    return {"roomId": room["id"], "count": len(where("roomMembers", roomId=room["id"]))}

@api("meetingUserList")
def h_meeting_users(b, me):
    must("rooms", b.get("roomId"), what="meeting room")
    return {"list": [{"userId": m["userId"], "status": m["status"], "username": user_name(m["userId"])}
                     for m in where("roomMembers", roomId=b["roomId"])]}

# the SIP conference server's side, asked by the app's call engine stand-in
@api("conferenceInvites")
def h_conference_invites(b, me):
    """Rooms that invite me while someone is in them: the invites a conference server rings."""
    out = []
    for m in where("roomMembers", userId=me, status="INVITE"):
        room, members = find("rooms", m["roomId"]), where("roomMembers", roomId=m["roomId"])
        if room and any(x["status"] == "CONNECTED" for x in members):
            out.append(dict(room, member=[x["userId"] for x in members]))
    return {"list": out}

@api("conferenceMember")
def h_conference_member(b, me):
    """Sets my status in conference <number> (CONNECTED, LEFT, REJECTED) if given; its connected members."""
    room = must("rooms", b.get("number"), "number", "conference")
    if b.get("status"):
        mine = where("roomMembers", roomId=room["id"], userId=me)
        if mine:
            mine[0]["status"] = b["status"]
        else:
            add_room_members(room, [me], b["status"])
    return {"roomId": room["id"], "list": [m["userId"] for m in where("roomMembers", roomId=room["id"])
                                           if m["status"] == "CONNECTED"]}

# ---- points, VIP, orders
@api("autoSigned")
def h_signed(b, me):
    day = time.strftime("%Y-%m-%d")
    if where("checkins", userId=me, day=day):
        return {"score": 0, "checked": True, "totalDays": len(where("checkins", userId=me))}
    add("checkins", {"userId": me, "day": day})
    days = len(where("checkins", userId=me))
    rules = kind("signRules")
    rule = rules[(days - 1) % len(rules)] if rules else {"score": 5}
    score = to_int(rule.get("score"), 5)
    add_points(me, score, "SIGN_IN", "Daily check-in")
    return {"score": score, "checked": True, "totalDays": days}

@api("getSignedData")
def h_sign_data(b, me):
    return {"totalDays": len(where("checkins", userId=me)), "rules": kind("signRules"),
            "checkedToday": bool(where("checkins", userId=me, day=time.strftime("%Y-%m-%d")))}

@api("getTotalPoint")
def h_total_points(b, me):
    u = user_by(me)
    pts = to_int(u.get("points"), 0)
    lvl, n = level_of(pts)
    spent = sum(to_int(r["pointValue"], 0) for r in where("pointRecords", userId=me, recordType="EXPENSE"))
    return {"id": me, "userId": me, "username": u.get("name"), "avatar": u.get("avatar"), "totalPoints": pts + spent,
            "leftPoints": pts, "levelCount": n, "curLevelNum": n, "levelName": lvl.get("levelName"),
            "levelIcon": lvl.get("levelIcon"), "levelBgImg": lvl.get("levelBgImg"), "levelModelId": lvl.get("id"), "status": 1}

def today_only(recs):
    today = time.strftime("%Y-%m-%d")
    return [r for r in recs if time.strftime("%Y-%m-%d", time.localtime(to_int(r.get("createTime"), 0) / 1000)) == today]

# What the user has done towards each task the app knows (PointCenterActivity's branches).
TASK_DONE = {
    "DAILY_WALL_ADD": lambda me: len(today_only(where("walls", userId=me))),
    "PROFILE_ADD": lambda me: int(bool(where("jobExps", userId=me)) and bool(where("eduExps", userId=me))),
    "FRIEND_INVITE": lambda me: len(friends_of(me)),
}

def task_state(t, me):
    """completeStatus 0 = not done, 1 = done and not claimed, 2 = claimed (today, for daily tasks)."""
    claims = where("pointRecords", userId=me, taskCode=t["taskCode"])
    if t.get("type") == "DAILY":
        claims = today_only(claims)
    done = min(TASK_DONE.get(t["taskCode"], lambda me: 0)(me), to_int(t.get("keyValue"), 1))
    status = 2 if claims else 1 if done >= to_int(t.get("keyValue"), 1) else 0
    return dict(t, completeStatus=status, completeSchedule="%d/%s" % (done, t.get("keyValue", 1)))

@api("getUserTask")
def h_tasks(b, me):
    out = {"DAILY": [], "NORMAL": []}
    for t in sorted(kind("pointTasks"), key=lambda t: to_int(t.get("orderIndex"), 0)):
        out.setdefault(t.get("type", "NORMAL"), []).append(task_state(t, me))
    return out

@api("getPointRecords")
def h_claim_task(b, me):
    t = must("pointTasks", b.get("taskCode"), "taskCode", what="task")
    status = task_state(t, me)["completeStatus"]
    if status != 1:
        raise ApiError(BAD, "reward already claimed" if status == 2 else "task not finished yet")
    return add_points(me, to_int(t.get("obtainPoints"), 0), t["taskCode"], t["title"])

@api("getPowerPackage")
def h_package(b, me):
    code = b.get("packageCode") or "def_pack"
    p = find("vipPackages", code, "packageCode") or (kind("vipPackages") or [None])[0]
    if not p:
        raise ApiError(NOTFOUND, "package not found")
    return {"packageCode": p["packageCode"], "powerServices": p.get("powerServices", []),
            "priceOrders": [dict(o, packageId=p["id"]) for o in p.get("priceOrders", [])]}

def price_order(pid):
    for p in kind("vipPackages"):
        for o in p.get("priceOrders", []):
            if str(o["id"]) == str(pid):
                return o
    return None

@api("insertVipOrder")
def h_new_order(b, me):
    po = price_order(b.get("powerServicePackagePriceOrderId"))
    if not po:
        raise ApiError(NOTFOUND, "price option not found")
    return add("orders", {"userId": me, "orderId": int(time.time() * 1000) * 10 + secrets.randbelow(10),
                          "priceOrderName": po["priceOrderName"], "price": po["price"], "duration": po.get("expireDate"),
                          "powerServicePackagePriceOrderId": po["id"], "subscribeType": b.get("subscribeType"),
                          "status": 0, "payTime": None, "operatorId": me})

@api("wechatPay")
def h_pay(b, me):
    o = must("orders", b.get("orderId"), "orderId", what="order")
    # No payment provider here: the pay parameters are placeholders and the order stays unpaid.
    return {"appid": "LOCAL_APP_ID", "partnerid": "LOCAL", "prepayid": "prepay-%s" % o["orderId"],
            "package": "Sign=WXPay", "noncestr": secrets.token_hex(8), "timestamp": str(int(time.time())),
            "sign": secrets.token_hex(16), "orderId": o["orderId"]}

@api("testMarkOrderPaid")
def h_test_paid(b, me):
    """For tests only (ApiManager has no such call): the payment provider's word that an order is paid."""
    o = must("orders", b.get("orderId"), "orderId", what="order")
    o.update({"status": 1, "payTime": now_ms()})
    return o

@api("getVipOrderListByUserId")
def h_orders(b, me):
    want = to_int(b.get("status"), -1)   # -1 = all, else the order status (0 unpaid, 1 paid, 2 done)
    items = [o for o in newest(where("orders", userId=me)) if want == -1 or to_int(o.get("status"), 0) == want]
    return page(items, b, page_key="pageIndex")

# ---- tags
@api("getTags")
def h_tags(b, me):
    return {"list": [{"hfcode": t["hfcode"], "name": t["name"]} for t in kind("tagTree")]}

@api("queryAttentionByUserId")
def h_my_tags(b, me):
    return {"list": [{"industryId": i} for i in user_by(me).get("likedTags", [])]}

def tag_names(nodes):
    """hfcode -> name over the whole tag tree."""
    names = {}
    for t in nodes:
        names[t["hfcode"]] = t["name"]
        names.update(tag_names(t.get("children") or []))
    return names

def tag_setter(field, named=False):
    """named: kept as SettingTagActivity reads them back (its extra "info", from the user's record)."""
    def fn(b, me):
        ids = b.get("industryIdList") or []
        if field == "skillTags" and len(ids) > 10:
            raise ApiError(BAD, "at most 10 tags")
        names = tag_names(kind("tagTree"))
        user_by(me)[field] = [{"industryId": i, "industryName": names.get(i, "")} for i in ids] if named else list(ids)
        return {field: ids}
    return fn

H["commitLikedTags"] = tag_setter("likedTags")
H["commitSkillTags"] = tag_setter("skillTags", True)
H["commitHopeKnowTags"] = tag_setter("hopeKnowTags", True)

# ---- VoIP
@api("voipAccountList")
def h_voip_accounts(b, me):
    uid = b.get("userId") or me
    for o in my_orgs(uid):
        if not where("voipAccounts", userId=uid, orgId=o["id"]):
            add("voipAccounts", {"userId": uid, "orgId": o["id"], "organizationName": o["organizationName"],
                                 "voipBalance": o.get("voipBalance", 100), "status": False})
    accs = where("voipAccounts", userId=uid)
    if accs and not any(a["status"] for a in accs):
        accs[0]["status"] = True
    return {"list": accs}

@api("setDefaultVoipAccount")
def h_voip_default(b, me):
    a = must("voipAccounts", b.get("accountId"), what="account")
    for x in where("voipAccounts", userId=a["userId"]):
        x["status"] = x is a
    return a

# ---- uploads
@api("getUploadFileToken")
def h_upload_token(b, me):
    return {"accessid": "local", "policy": secrets.token_hex(8), "signature": secrets.token_hex(8),
            "host": "{base}/app/uploadFile", "dir": "uploads/", "callback": "", "expire": int(time.time()) + 3600}

@api("uploadFile")
def h_upload(b, me):
    files = b.get("_files") or []
    if not files:
        raise ApiError(BAD, "no file part in request")
    f = files[0]
    return {"file": f, "publicUrl": f["url"], "files": files, "urls": [x["url"] for x in files]}

@api("login")
def h_login(b, me):
    return login(b)

# ----------------------------------------------------------------------------- Retrofit paths
def rest(method, parts, query, me):
    """Answers the Retrofit service paths. Returns (payload dict, http status)."""
    p = "/".join(parts)
    q = lambda k: (query.get(k) or [""])[0]
    if method == "PUT" and "signIn" in p:
        # a check-in QR code ends in the id of its meeting or activity: .../signIn/<id>
        rid = parts[-1]
        target = find("meetings", rid) or find("activities", rid)
        if target is None:
            raise ApiError(NOTFOUND, "no meeting or activity %s to check in to" % rid)
        if me not in target.setdefault("signedIn", []):
            target["signedIn"].append(me)
        return {"code": 10000, "message": "signed in", "data": True}
    if p == "user/employee/getAdminByOrgId":
        ms = [member_view(m) for m in where("members", orgId=q("organizationId")) if m.get("role") in ("ADMIN", "CREATOR")]
        return env(page(ms, {"pageSize": 1000}))
    if p.startswith("user/employee/searchOrgUser/"):
        ms = [member_view(m) for m in where("members", orgId=parts[-1])]
        ms = [m for m in ms if text_match(m, q("filter"), ["username", "jobPosition", "phoneNumber"])]
        return env(page(ms, {"pageSize": 1000}))
    if p == "user/employee/user/all":
        return env(grouped_orgs(me))
    if p.startswith("org/department/orgParent/list/"):
        # the organisation is the tree's root (its whole member list), its top departments hang
        # below it, and members in no department under a node without id
        o = find("orgs", parts[-1]) or {}
        ms = where("members", orgId=parts[-1])
        deps = [{"id": parts[-1], "name": o.get("organizationName", ""), "logo": o.get("logoPath"),
                 "number": len(ms), "pId": "0", "type": "ORG"}]
        deps += [dict(d, pId=parts[-1] if d.get("pId") in (None, "", "0") else d["pId"],
                      number=len(where("members", depId=d["id"]))) for d in where("departments", orgId=parts[-1])]
        if any(not m.get("depId") for m in ms):
            deps.append({"id": None, "name": "Not in a department", "number": sum(not m.get("depId") for m in ms),
                         "pId": parts[-1], "type": "DEPT", "logo": ""})
        return env({"list": deps})
    if p.startswith("org/department/employee/listNoDept/"):
        return env({"list": [member_view(m) for m in where("members", orgId=parts[-1]) if not m.get("depId")]})
    if p.startswith("org/department/employee/findByDepartId/"):
        return env({"list": [member_view(m) for m in where("members", depId=parts[-1])]})
    if p == "group/group/list":
        return env({"list": [{"groupId": o.get("imGroupId"), "name": o["organizationName"], "orgId": o["id"]} for o in my_orgs(me)]})
    if p.startswith("group/getGroupByOrgId/"):
        o = find("orgs", parts[-1])
        if not o:
            raise ApiError(NOTFOUND, "organisation not found")
        return env(org_view(o, me))
    if p == "org/card/getCircleListByUserId":
        circles = [o for o in my_orgs(me) if o.get("type") == "CIRCLE"]
        return env({"CREATE": [o for o in circles if o.get("creatorId") == me],
                    "JOIN": [o for o in circles if o.get("creatorId") != me]})
    if p == "sys_message/new/list2":
        groups = {}
        for m in newest(where("sysMessages", userId=me)):
            g = groups.get(m["msgType"])
            if g is None:
                g = groups[m["msgType"]] = dict(m, noReadCount=0, noReadIdList=[])
            if not m.get("hasRead"):
                g["noReadCount"] += 1
                g["noReadIdList"].append(m["id"])
        return env({"list": list(groups.values())})
    if p.startswith("user/findByPhoneNumber/"):
        ph = parts[-1]
        return env({"list": [user_pub(u) for u in kind("users") if ph and ph in (u.get("mobile"), u.get("phoneNumber"))]})
    return None

REST_PREFIXES = ("user/employee/", "org/department/", "group/", "org/card/getCircleListByUserId",
                 "sys_message/new/list2", "user/findByPhoneNumber/")

def env(data, code=OK, message="success"):
    return {"code": code, "message": message, "data": data}

# ----------------------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    server_version = "LocalBackend/1.0"
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.command, fmt % args))

    def base(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def send_json(self, obj, status=200):
        raw = json.dumps(obj, ensure_ascii=False).replace("{base}", self.base()).encode("utf-8")
        self.send_bytes(raw, "application/json; charset=utf-8", status)

    def send_page(self, text):
        self.send_bytes(("<html><body><p>%s</p></body></html>" % html.escape(text)).encode("utf-8"),
                        "text/html; charset=utf-8")

    def send_bytes(self, raw, content_type, status=200):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def me(self):
        auth = (self.headers.get("Authorization") or "").strip()
        if not auth:
            return None
        return SESSIONS.get(auth) or SESSIONS.get("Bearer " + auth)

    def read_body(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n) if n else b""
        ctype = self.headers.get("Content-Type") or ""
        if ctype.startswith("multipart/"):
            return self.parse_multipart(ctype, raw)
        if not raw.strip():
            return {}
        text = raw.decode("utf-8")
        if "x-www-form-urlencoded" in ctype and not text.lstrip().startswith("{"):
            return {k: v[0] for k, v in parse_qs(text).items()}
        body = json.loads(text)
        if not isinstance(body, dict):
            raise ApiError(BAD, "body must be a JSON object")
        return body

    def parse_multipart(self, ctype, raw):
        msg = BytesParser(policy=policy.default).parsebytes(
            b"Content-Type: " + ctype.encode() + b"\r\nMIME-Version: 1.0\r\n\r\n" + raw)
        body, files = {}, []
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            fname = part.get_filename()
            data = part.get_payload(decode=True) or b""
            if fname is not None or name == "file":
                safe = "".join(c for c in os.path.basename(fname or "upload") if c.isalnum() or c in "._-")[-60:]
                stored = "%s_%s" % (uuid.uuid4().hex[:12], safe or "upload")
                with open(os.path.join(FILES_DIR, stored), "wb") as fh:
                    fh.write(data)
                files.append({"filename": stored, "originalName": fname, "size": len(data),
                              "mimeType": part.get_content_type(), "ossBucketType": "PUBLIC",
                              "width": 0, "height": 0, "url": "{base}/files/" + stored,
                              "publicUrl": "{base}/files/" + stored})
            else:
                body[name] = data.decode("utf-8", "replace")
        body["_files"] = files
        body["_files_urls"] = [f["url"] for f in files]
        return body

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def do_DELETE(self):
        self.route("DELETE")

    def serve_file(self, name):
        name = os.path.basename(unquote(name))
        path = os.path.join(FILES_DIR, name)
        if not name or not os.path.isfile(path):
            return self.send_json(env(None, NOTFOUND, "file not found"), 404)
        with open(path, "rb") as fh:
            data = fh.read()
        import mimetypes
        self.send_bytes(data, mimetypes.guess_type(name)[0] or "application/octet-stream")

    def route(self, method):
        url = urlsplit(self.path)
        parts = [unquote(x) for x in url.path.split("/") if x]
        legacy = False
        try:
            body = self.read_body() if method in ("POST", "PUT") else {}
            if method == "GET" and len(parts) == 2 and parts[0] == "files":
                return self.serve_file(parts[1])
            if method == "GET" and parts == ["h5", "orgDesc"]:
                o = must("orgs", parse_qs(url.query).get("id", [""])[0], what="organisation")
                return self.send_page(o.get("organizationDescription") or "")
            if method == "GET" and parts and parts[0] == "h5":
                return self.send_json(env({"page": "/".join(parts[1:]), "query": parse_qs(url.query)}))
            if len(parts) == 2 and parts[0] == "app" and method == "POST":
                name = parts[1]
                legacy = name in LEGACY
                fn = H.get(name) or (GENERIC.get(name) and (lambda b, me, n=name: generic(n, b, me)))
                if not fn:
                    return self.send_json(env(None, NOTFOUND, "unknown method " + name), 404)
                me = None
                if name != "login":
                    me = self.me()
                    if not me or not user_by(me):
                        return self.send_json(self.error(legacy, UNAUTH, "not signed in"))
                with LOCK:
                    data = fn(body, me)
                if legacy:
                    result, _ = data
                    return self.send_json({"code": 200, "result": result, "description": "success"})
                return self.send_json(env(data))
            if not any("/".join(parts).startswith(p) for p in REST_PREFIXES) and \
                    not (method == "PUT" and "signIn" in url.path):
                return self.send_json(env(None, NOTFOUND, "no such path: %s %s" % (method, url.path)), 404)
            me = self.me()
            if not me:
                return self.send_json(env(None, UNAUTH, "not signed in"))
            with LOCK:
                out = rest(method, parts, parse_qs(url.query), me)
            if out is None:
                return self.send_json(env(None, NOTFOUND, "no such path: %s %s" % (method, url.path)), 404)
            return self.send_json(out)
        except ApiError as e:
            return self.send_json(self.error(legacy, e.code, e.message))
        except (ValueError, KeyError, TypeError, AttributeError) as e:
            traceback.print_exc()
            return self.send_json(self.error(legacy, BAD, "bad request: %s" % e))

    @staticmethod
    def error(legacy, code, message):
        if legacy:
            return {"code": code, "result": None, "description": message}
        return env(None, code, message)

def load(path):
    with open(path, encoding="utf-8") as fh:
        data = json.load(fh)
    for k, lst in data.items():
        if k.startswith("_"):
            continue
        DB[k] = copy.deepcopy(lst)
        for r in DB[k]:
            r.setdefault("id", new_id())
            r.setdefault("createTime", now_ms())

def main():
    global FILES_DIR
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8360)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    a = ap.parse_args()
    load(a.data)
    FILES_DIR = os.path.join(tempfile.mkdtemp(prefix="backend-"), "files")
    os.makedirs(FILES_DIR)
    with open(os.path.join(FILES_DIR, "placeholder.png"), "wb") as fh:
        fh.write(PNG_1x1)
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    srv.daemon_threads = True
    print("listening on http://127.0.0.1:%d/" % srv.server_port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
