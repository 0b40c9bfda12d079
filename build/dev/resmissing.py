#!/usr/bin/env python3
"""Usage: resmissing.py NAME PREFIX... [--strings FILE] [--ids FILE] [--colors FILE] [--dimens FILE] [--pngs]
Lists resources that Java files under the PREFIXes (e.g. src/main/java/com/renvozo/album2) read through R / AppResources /
CameraResourceIds / ModuleResources / ModularEmbellishR and that the current res (as built by `jc.sh NAME`) lacks.
With --strings/--ids/--colors/--dimens it APPENDS the missing ones of that type to the given values file (created if
needed): strings in plain words from their names, ids as <item type="id">, colours as distinct opaque colours, dimens 16dp.
With --pngs it writes each missing drawable/mipmap as a small solid PNG (distinct colour) into src/main/res/drawable/.
Run `jc.sh NAME` first so /tmp/jc-NAME/r is current. Check layouts yourself: layouts are written by hand."""
import re, sys, os, glob, zlib, struct, hashlib
ALIAS = {'Anim':'anim','AnimRes':'anim','Id':'id','IdRes':'id','Layout':'layout','LayoutRes':'layout','StringRes':'string',
         'Strings':'string','Style':'style','Styleable':'styleable','ColorRes':'color','DimenRes':'dimen','DrawableIds':'drawable'}
args = sys.argv[1:]; name = args.pop(0)
opts = {}
for k in ('--strings','--ids','--colors','--dimens'):
    if k in args: i = args.index(k); opts[k] = args[i+1]; del args[i:i+2]
pngs = '--pngs' in args
if pngs: args.remove('--pngs')
rfile = '/tmp/jc-%s/r/com/mt/mtxx/mtxx/R.java' % name
have = {}
cur = None
for line in open(rfile):
    m = re.match(r'\s*public static final class (\w+) \{', line)
    if m: cur = m.group(1); have.setdefault(cur, set()); continue
    m = re.match(r'\s*public static final int(?:\[\])? (\w+)\s*=', line)
    if m and cur: have[cur].add(m.group(1))
need = {}
os.chdir('/work/main')
for p in args:
    for f in (glob.glob(p + '/**/*.java', recursive=True) if os.path.isdir(p) else [p]):
        src = open(f, errors='ignore').read()
        for m in re.finditer(r'(?<![\w.])(?:[\w.]*\.)?(R|AppResources|CameraResourceIds|ModuleResources|ModularEmbellishR)\.(\w+)\.(\w+)', src):
            if m.group(0).startswith('android.'): continue
            t = ALIAS.get(m.group(2), m.group(2)); n = m.group(3)
            if t == 'styleable': continue
            if n not in have.get(t, set()): need.setdefault(t, {}).setdefault(n, set()).add(os.path.relpath(f))
for t in sorted(need):
    for n in sorted(need[t]): print(t, n, ' '.join(sorted(need[t][n]))[:200])
def words(n):
    n = re.sub(r'^(meitu_|mtxx_|uxkit_|app_)+', '', n)
    n = re.sub(r'([a-z])([A-Z])', r'\1 \2', n).replace('__', '_').replace('_', ' ').strip()
    return (n[:1].upper() + n[1:]) if n else 'Text'
def color(n):
    h = hashlib.md5(n.encode()).digest(); return '#FF%02X%02X%02X' % (h[0] // 2 + 64, h[1] // 2 + 64, h[2] // 2 + 64)
def append(path, items):
    if not items: return
    path = os.path.join('src/main/res/values', os.path.basename(path)) if '/' not in path else path
    body = open(path).read().rsplit('</resources>', 1)[0] if os.path.exists(path) else '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
    open(path, 'w').write(body + ''.join(items) + '</resources>\n'); print('wrote', len(items), 'to', path)
append(opts.get('--strings', ''), ['    <string name="%s">%s</string>\n' % (n, words(n).replace("'", "\\'")) for n in sorted(need.get('string', {}))] if '--strings' in opts else [])
append(opts.get('--ids', ''), ['    <item type="id" name="%s" />\n' % n for n in sorted(need.get('id', {}))] if '--ids' in opts else [])
append(opts.get('--colors', ''), ['    <color name="%s">%s</color>\n' % (n, color(n)) for n in sorted(need.get('color', {}))] if '--colors' in opts else [])
append(opts.get('--dimens', ''), ['    <dimen name="%s">16dp</dimen>\n' % n for n in sorted(need.get('dimen', {}))] if '--dimens' in opts else [])
if pngs:
    os.makedirs('src/main/res/drawable', exist_ok=True)
    for n in sorted(set(need.get('drawable', {})) | set(need.get('mipmap', {}))):
        c = color(n); r, g, b = int(c[3:5], 16), int(c[5:7], 16), int(c[7:9], 16); w = h = 24
        raw = b''.join(b'\x00' + bytes([r, g, b, 255]) * w for _ in range(h))
        chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
        png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
        open('src/main/res/drawable/%s.png' % n, 'wb').write(png)
    print('pngs written:', len(set(need.get('drawable', {})) | set(need.get('mipmap', {}))))
