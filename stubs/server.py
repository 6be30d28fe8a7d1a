#!/usr/bin/env python3
"""Stub server for the course app (stand-in for the course site and the pay server, reached through
the JVM's proxy settings): answers the SOAP methods the app calls and signs ipaynow orders over https
only, through the proxy's tunnel and with a certificate of its own made by openssl at start; serves
the course pictures over http; all from data.json beside it; the bills it builds are kept in memory.
Usage: python3 stubs/server.py PORT   (0 takes a free port; prints the port, then the certificate's path)"""
import hashlib, json, os, ssl, subprocess, sys, tempfile, urllib.parse
from http.server import BaseHTTPRequestHandler, HTTPServer
from xml.etree import ElementTree
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
BILLS = list(DATA['bills'])


def md5(text):
    return hashlib.md5(text.encode('utf-8')).hexdigest()


def ctrl_code(student):
    return md5(student['id'] + ':' + student['password'])[:16]


def find(items, **match):
    return next((i for i in items if all(i[k] == v for k, v in match.items())), None)


def logged_in(p):
    s = find(DATA['students'], id=p.get('studentId'))
    return s if s and ctrl_code(s) == p.get('ctrlCode') else None


def bought(student, course):
    return find(BILLS, student=student['id'], course=course['id'], paid=True) is not None


def row(c):
    return {'courseID': c['id'], 'courseName': c['name'], 'courseImgUrl': c['img']}


def ware(c, ware_id, lectures=None):
    return next((w for l in (lectures or c['lectures']) for w in l['wares'] if w['id'] == ware_id), None)


def error(text):
    return {'errorText': text}


def login(p):
    s = find(DATA['students'], name=p.get('userName'), password=p.get('password'))
    return {'studentID': s['id'], 'ctrlCode': ctrl_code(s)} if s else error('用户名或密码错误')


def study_list(p):
    s = logged_in(p)
    return {'courseList': [row(c) for c in DATA['courses'] if bought(s, c)]} if s else error('请先登录')


def app_list(p):
    ids = p.get('courseId', '').split(',')
    return {'courseList': [row(c) for c in DATA['courses'] if c['id'] in ids]}


def course_info(p, c):
    return dict(row(c), lectureList=[{'lectureID': l['id'], 'lectureName': l['name'], 'courseWareList': [
        {'courseWareID': w['id'], 'orderNumber': w['order']} for w in l['wares']]} for l in c['lectures']])


def free_video(p, c):
    w = ware(c, p.get('courseWareId'), c['lectures'][:1])
    return {'videoUrl': w['video']} if w else error('只有第一讲可以试听')


def video(p, c):
    s = logged_in(p)
    if not s:
        return error('请先登录')
    if not bought(s, c):
        return 'NoBuy'
    w = ware(c, p.get('courseWareId'))
    return {'videoUrl': w['video']} if w else error('没有这个课件')


def confirm_bill(p, c):
    return {'prodType': p.get('prodType'), 'prodName': c['name'],
            'prodDetail': {'coursename': c['name'], 'grade': c['grade']}}


def build_bill(p, c):
    s = logged_in(p)
    if not s:
        return error('请先登录')
    # The course's fee is what the app asks for it: one yuan a lecture after the free first one.
    bill = {'id': str(1000 + len(BILLS)), 'student': s['id'], 'course': c['id'], 'paid': len(c['lectures']) == 1}
    BILLS.append(bill)
    return {'billID': bill['id']}


METHODS = {'ILogin': login, 'IGetStudyCourseList': study_list, 'IGetMyCourseAppList': app_list}
COURSE_METHODS = {'IGetCourseInfo': (course_info, 'courseId'), 'IGetFreeCourseVideoUrl': (free_video, 'courseId'),
                  'IGetVideoUrl': (video, 'courseId'), 'IConfirmBill': (confirm_bill, 'prodID'),
                  'IBuildBill': (build_bill, 'prodID')}


def answer(method, p):
    if method in METHODS:
        return METHODS[method](p)
    handler, key = COURSE_METHODS[method]
    c = find(DATA['courses'], id=p.get(key))
    return handler(p, c) if c else error('没有这门课')


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = urllib.parse.urlsplit(self.path).path
        if find(DATA['courses'], img=path):
            with open(os.path.join(HERE, 'course.png'), 'rb') as f:
                return self.send(200, f.read(), 'image/png')
        self.send(404, b'', 'text/plain')

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        Handler(TLS.wrap_socket(self.connection, server_side=True), self.client_address, self.server)
        self.close_connection = True

    def do_POST(self):
        path = urllib.parse.urlsplit(self.path).path
        if not isinstance(self.connection, ssl.SSLSocket):
            return self.send(403, b'https only', 'text/plain')
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        if path == '/servlet/ipayAppNotify.do':
            order = urllib.parse.parse_qs(body).get('paydata', [''])[0]
            return self.send(200, md5(order + '&' + md5(DATA['payKey'])).encode(), 'text/plain')
        try:
            call = ElementTree.fromstring(body)[0][0]
            method = call.tag.split('}')[-1]
            p = {e.tag.split('}')[-1]: e.text or '' for e in call}
            result = answer(method, p)
        except (ElementTree.ParseError, IndexError, KeyError) as e:
            return self.send(500, str(e).encode(), 'text/plain')
        text = result if isinstance(result, str) else json.dumps(result, ensure_ascii=False)
        xml = ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/'
               'envelope/"><soap:Body><%sResponse xmlns="urn"><%sResult>%s</%sResult></%sResponse></soap:Body>'
               '</soap:Envelope>') % (method, method, escape(text), method, method)
        self.send(200, xml.encode('utf-8'), 'text/xml; charset=utf-8')

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    folder = tempfile.mkdtemp()
    CERT, KEY = os.path.join(folder, 'cert.pem'), os.path.join(folder, 'key.pem')
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'ec', '-pkeyopt', 'ec_paramgen_curve:prime256v1',
                    '-nodes', '-days', '1', '-subj', '/CN=stub', '-keyout', KEY, '-out', CERT, '-addext',
                    'subjectAltName=DNS:www.course-site.example,DNS:pay-server.example'], check=True,
                   capture_output=True)
    TLS = ssl.create_default_context(ssl.Purpose.CLIENT_AUTH)
    TLS.load_cert_chain(CERT, KEY)
    print(server.server_port, CERT, sep='\n', flush=True)
    server.serve_forever()
