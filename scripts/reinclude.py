#!/usr/bin/env python3
"""Run from the project root. Tries to bring excluded files back into the build:
  scripts/reinclude.py PREFIX [PREFIX...]   removes the lines of staging-excludes.txt that start with a PREFIX
  scripts/reinclude.py --all                removes every line except the files the README leaves out for good
then builds (mvn -o compile) repeatedly, re-adding each file the compiler reports an error in, until the build is green.
Prints the files that stayed in. Each round is one build (~40-60 s); a file that imports a class of a file left out
is left out in the same round."""
import re, subprocess, sys
EX = 'staging-excludes.txt'
PERM = re.compile(r'^kotlinx/coroutines/flow/internal/ChannelFlowOperator\.kt$|^org/slf4j/helpers/NamedLoggerBase\.java$'
                  r'|^com/galsaza/view/pagesmsccenter/Thumb(Up|Down)Callback\.java$'
                  r'|^com/zentalia/wiimu/common/widget/rv/adapter/BasePinnedSectionAdapter\.kt$'
                  r'|^app/base/ThemedBase(Screen)?\.java$|^app/request/RequestFactory\.java$'
                  r'|^app/fragment/FragmentHolderFactory\.java$|^com/galsaza/view/pagesmsccenter/ItemListClickListener\.java$')
args = sys.argv[1:]


def fqn(path):
    return re.sub(r'\.(kt|java)$', '', path).replace('/', '.').split('$')[0]


def defined(paths):
    # The files left out for good stand for library classes that the build still has.
    return {fqn(p) for p in paths if not PERM.search(p)}


def imports(path):
    try:
        src = open('src/main/java/' + path, errors='ignore').read()
    except OSError:
        return set()
    return set(re.findall(r'^import\s+([\w.]+)', src, re.M))


lines = [l.strip() for l in open(EX) if l.strip()]
if args == ['--all']:
    keep = [l for l in lines if PERM.search(l)]
else:
    keep = [l for l in lines if PERM.search(l) or not any(l.startswith(p) for p in args)]
removed = sorted(set(lines) - set(keep))
print(f'trying {len(removed)} files', flush=True)
cur = set(keep)
it = 0
while True:
    it += 1
    open(EX, 'w').write(''.join(l + '\n' for l in sorted(cur)))
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], capture_output=True, text=True)
    log = r.stdout + r.stderr
    open(f'target/reinclude-{it}.log', 'w').write(log)
    if r.returncode == 0:
        break
    bad = {m.group(1) for m in re.finditer(r'^\[ERROR\] (?:file://)?\S*?target/staged-src/([^\s:\[]+\.(?:kt|java))', log, re.M)}
    new = bad - cur
    print(f'round {it}: errors in {len(bad)} files, {len(new)} re-excluded', flush=True)
    if not new:
        print('build fails outside staged files; see target/reinclude-%d.log' % it); print(log[-2500:]); sys.exit(1)
    cur |= new
    # A file that imports a class of an excluded file cannot compile either: leave it out in the same round.
    for f in sorted(set(removed) - cur):
        if imports(f) & defined(cur):
            cur.add(f)
back = sorted(set(removed) - cur)
print(f'green after {it} builds; {len(back)} files brought in:')
for b in back: print('  ' + b)
