#!/usr/bin/env python3
"""Merges $RESWORK/out/res into src/main/res. A file is the generator's own when every commit that touched it
has a subject starting with "res:"; those are rewritten (and dropped when no longer generated). Files that other
commits wrote or changed are kept: a layout of theirs only gets the missing looked-up views appended, and a
generated value that another values file defines is left out."""
import os, re, sys, shutil, glob

ROOT = sys.argv[1] if len(sys.argv) > 1 else os.getcwd()
WORK = os.environ.get('RESWORK', '/tmp/res-regen')
RES = os.path.join(ROOT, 'src/main/res')
OUT = os.path.join(WORK, 'out/res')
import subprocess
_log = subprocess.run(['git', '-C', ROOT, 'log', '--name-only', '--format=@@%s', '--', 'src/main/res'],
                      capture_output=True, text=True).stdout
_subj = None; touched_by_others = set()
for line in _log.split('\n'):
    if line.startswith('@@'): _subj = line[2:]
    elif line.strip() and not (_subj or '').startswith('res:'):
        touched_by_others.add(line.strip()[len('src/main/res/'):])
_tracked = subprocess.run(['git', '-C', ROOT, 'ls-files', 'src/main/res'], capture_output=True, text=True).stdout.split()
mine = {p[len('src/main/res/'):] for p in _tracked} - touched_by_others

def resname(rel):
    d, f = rel.split('/', 1)
    return d.split('-')[0], f.split('.')[0]

# resources defined by others
others_files = {}
others_values = set()
for p in glob.glob(RES + '/**/*', recursive=True):
    if os.path.isdir(p): continue
    rel = os.path.relpath(p, RES)
    if rel in mine: continue
    d = rel.split('/')[0]
    if d.startswith('values'):
        t = open(p).read()
        for m in re.finditer(r'<(string|color|dimen|style|drawable|string-array|integer-array|array|item|public|declare-styleable|attr|bool|integer)\b[^>]*?\bname="([^"]+)"(?:[^>]*?\btype="(\w+)")?', t):
            tag, nm, ty = m.groups()
            if tag == 'public': continue
            ty = ty or {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            others_values.add((ty, nm.replace('.', '_')))
    else:
        others_files[resname(rel)] = rel

def base_of(orel):
    path = 'src/main/res/' + orel
    lg = subprocess.run(['git', '-C', ROOT, 'log', '--format=%H %s', '--', path], capture_output=True, text=True).stdout.split('\n')
    for line in lg:
        if line and not line.split(' ', 1)[1].startswith('res:'):
            return subprocess.run(['git', '-C', ROOT, 'show', line.split(' ')[0] + ':' + path], capture_output=True, text=True).stdout
    return open(os.path.join(RES, orel)).read()

new_mine = set()
merged = skipped = 0
for p in glob.glob(OUT + '/**/*', recursive=True):
    if os.path.isdir(p): continue
    rel = os.path.relpath(p, OUT)
    d = rel.split('/')[0]
    dst = os.path.join(RES, rel)
    if d.startswith('values'):
        t = open(p).read()
        def keep(m):
            tag, nm, ty = m.group(2), m.group(3), m.group(4)
            ty = ty or {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            return '' if (ty, nm.replace('.', '_')) in others_values else m.group(0)
        t = re.sub(r'(    <(string|color|dimen|style|drawable|string-array|integer-array|array|item)\b[^>]*?\bname="([^"]+)"(?:[^>]*?\btype="(\w+)")?.*?(?:/>|</\2>)\n)', keep, t, flags=re.S)
        if os.path.exists(dst) and rel not in mine:
            # a values file of others keeps what it holds and gets what the code names that no values file defines
            adds = re.findall(r'(?m)^    <.*?(?:/>|</[\w-]+>)\n', t[t.index('<resources>') + len('<resources>'):], re.S)
            cur = open(dst).read()
            if adds and '</resources>' in cur:
                i = cur.rindex('</resources>')
                open(dst, 'w').write(cur[:i] + ''.join(adds) + cur[i:])
                print('values file of others, %d added:' % len(adds), rel)
            continue
        open(dst, 'w').write(t); new_mine.add(rel); continue
    key = resname(rel)
    if key in others_files:
        orel = others_files[key]
        if d == 'layout' and orel.endswith('.xml'):
            cur = base_of(orel)
            have = set(re.findall(r'@\+?id/(\w+)', cur))
            gen = open(p).read()
            adds = []
            for m in re.finditer(r'\n( *)<([\w.]+)\n\1    android:id="@\+id/(\w+)"([^<>]*?)/?>(?=\n)', gen):
                if m.group(3) not in have:
                    adds.append('    <%s\n        android:id="@+id/%s"\n        android:layout_width="wrap_content"\n        android:layout_height="%s" />\n'
                                % (m.group(2), m.group(3), '1dp' if m.group(2) == 'View' else 'wrap_content'))
            root = re.search(r'<([\w.]+)\s', cur[cur.index('?>') + 2 if '?>' in cur else 0:]).group(1)
            if not adds:
                if cur != open(os.path.join(RES, orel)).read(): open(os.path.join(RES, orel), 'w').write(cur)
            elif re.search(r'</%s>\s*$' % re.escape(root), cur):
                i = cur.rindex('</%s>' % root)
                cur = cur[:i] + ''.join(adds) + cur[i:]
                open(os.path.join(RES, orel), 'w').write(cur)
                merged += 1
            elif adds:
                print('cannot add to', orel, [a.split('"')[1] for a in adds][:5])
        else:
            skipped += 1
        continue
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    shutil.copyfile(p, dst)
    new_mine.add(rel)
# remove our old files that are no longer generated
for rel in mine - new_mine:
    p = os.path.join(RES, rel)
    if os.path.exists(p): os.remove(p)
print('ours', len(new_mine), 'merged into others', merged, 'skipped (others have it)', skipped)
