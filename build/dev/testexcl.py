import sys, re
p = '/tmp/snap/pom.xml'; s = open(p).read()
m = re.search(r'(<testExcludes>\n)(.*?)(\s*</testExcludes>)', s, re.S)
cur = re.findall(r'<testExclude>(.*?)</testExclude>', m.group(2))
cur = [] if sys.argv[1] == 'reset' else sorted(set(cur + sys.argv[2:]))
body = ''.join('            <testExclude>%s</testExclude>\n' % c for c in cur)
s = s[:m.start(2)] + body.rstrip('\n') + s[m.end(2):]
open(p, 'w').write(s)
