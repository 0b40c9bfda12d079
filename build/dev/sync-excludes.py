#!/usr/bin/env python3
"""Finds the largest compiling subset of src/main/java (with stubs/ and R from /tmp/jc-sync/r) by dropping files with
errors round by round, then rewrites pom.xml's compiler excludes: a whole folder as dir/*.java when none of its files
compile, else the files one by one. Spare copies in KEEP_OUT always stay out."""
import subprocess, sys, os, re, glob
os.chdir(os.environ.get('ROOT', '/work/main'))
NAME = sys.argv[1] if len(sys.argv) > 1 else 'sync'
POM_OUT = sys.argv[2] if len(sys.argv) > 2 else 'pom.xml'
KEEP_OUT = [l.strip() for l in open('/work/tools/keep-out.txt') if l.strip() and not l.startswith('#')]
subprocess.run(['bash','/work/tools/jc.sh',NAME],check=True,capture_output=True)
cp = open('/tmp/cp.txt').read().strip()+':/work/main/target/classes-aar'
files = [f for f in sorted(glob.glob('src/main/java/**/*.java', recursive=True)) if os.path.relpath(f,'src/main/java') not in KEEP_OUT]
fixed = sorted(glob.glob('stubs/**/*.java', recursive=True) + glob.glob('/tmp/jc-%s/r/**/*.java' % NAME, recursive=True))
cur = set(files)
for rnd in range(40):
    open('/tmp/jc-%s/sync-files.txt' % NAME,'w').write('\n'.join(sorted(cur)+fixed))
    r = subprocess.run(['javac','-nowarn','-Xmaxerrs','100000','-proc:none','-encoding','UTF-8','-d','/tmp/jc-%s/o' % NAME,'-cp',cp,'@/tmp/jc-%s/sync-files.txt' % NAME],capture_output=True,text=True)
    bad = {os.path.relpath(m.group(1)) for m in re.finditer(r'^(\S+\.java):\d+: error', r.stderr, re.M)}
    badfixed = [b for b in bad if b not in cur]
    if badfixed:
        print('errors in stubs/R:', badfixed); print(r.stderr[:3000]); sys.exit(1)
    print('round', rnd, 'dropped', len(bad), 'compiling', len(cur)-len(bad), flush=True)
    if not bad: break
    cur -= bad
rel = lambda f: os.path.relpath(f, 'src/main/java')
out = sorted(rel(f) for f in files if f not in cur)
bydir = {}
for f in files: bydir.setdefault(os.path.dirname(rel(f)), []).append(f)
ex = []
for d, fs in sorted(bydir.items()):
    if all(f not in cur for f in fs): ex.append(d + '/*.java')
    else: ex += [rel(f) for f in fs if f not in cur]
ex = sorted(set(ex + KEEP_OUT))
pom = open('pom.xml').read()
block = '\n'.join('            <exclude>%s</exclude>' % e for e in ex)
pom = re.sub(r'(<excludes>\n).*?(\n\s*</excludes>)', lambda m: m.group(1) + block + m.group(2), pom, flags=re.S)
open(POM_OUT,'w').write(pom)
print('compiling', len(cur), 'of', len(files), '; exclude entries', len(ex))
