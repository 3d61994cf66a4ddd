#!/usr/bin/env python3
"""Stand-in for the shop's backend (/clientServer/mobile/...) and image host (/staticmedia/images/),
which can't be had here. Serves on 127.0.0.1 from stubs/data/, on the app's wire: requests are POSTs
of JSON, answers {"success":true,"object":{...}}, {"success":true,"records":[...]} or
{"success":false,"reason":"..."}; images and files are plain GETs.

stubs/data/<siteId>/site.json holds a shop (name, slogan, start image, album id, about texts, its
shop app and its records); <siteId>/album/ the album's images, <siteId>/images/ the other images,
<siteId>/app/ the shop app's file; apk/ the app's own releases (MicroAlbum<version>.apk).

Usage: python3 stubs/server.py [port]   (8080 by default)
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import urlparse

DATA = Path(__file__).resolve().parent / 'data'
API = '/clientServer/mobile/'


def version(apk_name):
    match = re.fullmatch(r'MicroAlbum(\d+(?:\.\d+)*)\.apk', apk_name or '')
    return tuple(int(n) for n in match.group(1).split('.')) if match else ()


def newest_apk(sent):
    names = [p.name for p in (DATA / 'apk').glob('MicroAlbum*.apk') if version(p.name)]
    newest = max(names, key=version, default=sent)
    return newest if version(newest) > version(sent) else sent


def site_answer(path, request):
    site_dir = DATA / str(request.get('siteId', ''))
    if not str(request.get('siteId', '')).isdigit() or not (site_dir / 'site.json').is_file():
        return {'success': False, 'reason': '没有站点%s的数据' % request.get('siteId', '')}
    site = json.loads((site_dir / 'site.json').read_text(encoding='utf-8'))
    if path == '':
        return {'success': True, 'object': site['app']}
    if path == 'album/start':
        return {'success': True, 'object': {k: site[k] for k in ('siteName', 'slogan', 'startImg')}}
    if path == 'album/image':
        images = sorted(p.name for p in (site_dir / 'album').iterdir() if p.is_file())
        return {'success': True, 'object': {'id': site['albumId'], 'image': '|'.join(images)}}
    if path == 'album/siteinfo':
        return {'success': True, 'records': [r for r in site['records'] if r['modeId'] == request.get('modeId')]}
    if path == 'album/aboutlist':
        return {'success': True, 'object': {k: site[k] for k in ('about', 'introduce', 'faq')}}
    return None


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, kind):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def not_found(self):
        self.send(404, b'not found', 'text/plain')

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        try:
            request = json.loads(self.rfile.read(length) or b'{}')
        except ValueError:
            return self.send(400, b'bad json', 'text/plain')
        path = urlparse(self.path).path
        if not path.startswith(API):
            return self.not_found()
        path = path[len(API):]
        if path == 'newVersions':
            answer = {'success': True, 'reason': newest_apk(request.get('apkName'))}
        elif path == 'newVersions/get':
            apk = DATA / 'apk' / Path(str(request.get('apkName'))).name
            return self.send(200, apk.read_bytes(), 'application/vnd.android.package-archive') \
                if apk.is_file() else self.not_found()
        else:
            answer = site_answer(path, request)
        if answer is None:
            return self.not_found()
        self.send(200, json.dumps(answer, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def do_GET(self):
        path = urlparse(self.path).path
        if path.startswith('/staticmedia/images/'):
            name = path[len('/staticmedia/images/'):]
            if '/' not in name and name not in ('', '.', '..'):
                for image in sorted(DATA.glob('*/album/' + name)) + sorted(DATA.glob('*/images/' + name)):
                    return self.send(200, image.read_bytes(), 'image/png')
            return self.not_found()
        for site_json in sorted(DATA.glob('*/site.json')):
            app_url = json.loads(site_json.read_text(encoding='utf-8'))['app'].get('appUrl') or ''
            app_file = site_json.parent / 'app' / Path(urlparse(app_url).path).name
            if app_url and urlparse(app_url).path == path and app_file.is_file():
                return self.send(200, app_file.read_bytes(), 'application/vnd.android.package-archive')
        self.not_found()


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('stub server on 127.0.0.1:%d serving %s' % (port, DATA), flush=True)
    server.serve_forever()
