#!/usr/bin/env python3
"""Scan src/main/java for the resources the code names (R fields, names looked up by string, lookups with
their view types, inflated layouts and their roots, binding classes). Writes $RESWORK/model.json."""
import os, re, json, sys, collections

ROOT = sys.argv[1] if len(sys.argv) > 1 else os.getcwd()
WORK = os.environ.get('RESWORK', '/tmp/res-regen')
SRC = os.path.join(ROOT, 'src/main/java')

files = {}
for dp, dn, fn in os.walk(SRC):
    for f in fn:
        if f.endswith('.java') or f.endswith('.kt'):
            p = os.path.join(dp, f)
            files[os.path.relpath(p, SRC)] = open(p, encoding='utf-8', errors='replace').read()

def strip_comments(t):
    t = re.sub(r'/\*.*?\*/', lambda m: '\n' * m.group(0).count('\n'), t, flags=re.S)
    t = re.sub(r'(?m)(^|[^:"])//.*$', r'\1', t)
    return t

ID_FAM = re.compile(r'^(?:\w*ViewIds|IdRes|Ids)$')
LAY_FAM = re.compile(r'^(?:\w*LayoutIds|LayoutRes|Layouts|SpotifyLayouts|TileLayouts)$')
def to_snake(n):
    return re.sub(r'(?<=[a-z0-9])(?=[A-Z])', '_', n).lower()
def holder_families(t):
    for m in re.finditer(r'^import\s+([\w.]+)\.(\w+)(?:\s+as\s+(\w+))?\s*;?\s*$', t, re.M):
        pkg, cls, alias = m.groups()
        if pkg.startswith(('android', 'com.galsaza.AudioPro', 'R')) or pkg == 'R': continue
        name = alias or cls
        if any(os.path.exists(os.path.join(b, pkg.replace('.', '/'), cls + ext)) for b in (SRC, os.path.join(ROOT, 'stubs')) for ext in ('.java', '.kt')):
            continue
        if ID_FAM.match(cls):
            t = re.sub(r'(?<![\w.])' + name + r'\.([a-z]\w{2,})\b', lambda mm: 'R.id.' + to_snake(mm.group(1)), t)
        elif LAY_FAM.match(cls):
            t = re.sub(r'(?<![\w.])' + name + r'\.([a-z]\w{2,})\b', lambda mm: 'R.layout.' + to_snake(mm.group(1)), t)
    return t

HOLDERS = {}
for _rel, _raw in files.items():
    _fm = re.findall(r'static\s+final\s+int\s+(\w+)\s*=\s*(?:com\.galsaza\.AudioPro\.)?R\.(\w+)\.(\w+)\s*;', _raw)
    _fm += re.findall(r'\bconst\s+val\s+(\w+)\s*(?::\s*Int)?\s*=\s*(?:com\.galsaza\.AudioPro\.)?R\.(\w+)\.(\w+)', _raw)
    if len(_fm) >= 2:
        _pkg = re.search(r'^package\s+([\w.]+)', _raw, re.M)
        _cls = os.path.basename(_rel).split('.')[0]
        HOLDERS[(_pkg.group(1) if _pkg else '') + '.' + _cls] = {f: (ty, nm) for f, ty, nm in _fm}
def apply_holders(t):
    pkg = re.search(r'^package\s+([\w.]+)', t, re.M)
    pkg = pkg.group(1) if pkg else ''
    names = {}
    for m in re.finditer(r'^import\s+([\w.]+)(?:\s+as\s+(\w+))?\s*;?\s*$', t, re.M):
        if m.group(1) in HOLDERS: names[m.group(2) or m.group(1).split('.')[-1]] = HOLDERS[m.group(1)]
    for fq, mp in HOLDERS.items():
        if fq.rsplit('.', 1)[0] == pkg: names.setdefault(fq.rsplit('.', 1)[1], mp)
    for n, mp in names.items():
        t = re.sub(r'(?<![\w.])' + n + r'\.(\w+)\b', lambda mm: 'R.%s.%s' % mp[mm.group(1)] if mm.group(1) in mp else mm.group(0), t)
    return t

def normalize(t, kt):
    t = apply_holders(t)
    alias_ids = re.search(r'^import com\.galsaza\.AudioPro\.R\.(ViewIds|id as ViewIds)\b', t, re.M)
    t = re.sub(r'\bcom\.galsaza\.AudioPro\.R\.', 'R.', t)
    t = re.sub(r'(?<![\w.])(?:com\.youth\.banner|com\.zentalia\.lpmsdbkit|com\.lzy\.imagepicker|com\.zentalia\.lpmssoundcloud|open\.android\.lib\.dsm|resid)\.R\.', 'R.', t)
    t = re.sub(r'\bR\.ViewIds\.', 'R.id.', t)
    if alias_ids:
        t = re.sub(r'(?<![\w.])ViewIds\.', 'R.id.', t)
    return holder_families(t)

RTYPES = set('layout id drawable color dimen mipmap anim style string attr array bool integer xml raw font menu animator interpolator plurals'.split())
refs = collections.defaultdict(lambda: collections.defaultdict(set))   # type -> name -> files

# ---------- name based lookups ----------
NAME_METHODS = {}
def classify_method(cls, m):
    ml = m.lower()
    if cls == 'ResourceIds':
        if 'mipmap' in ml: return 'mipmap'
        return 'drawable'
    if 'array' in ml:
        if 'int' in ml: return 'intarray'
        if m == 'getArrayId': return 'typedarray'
        return 'strarray'
    if any(k in ml for k in ('drawable', 'image', 'icon', 'background', 'selector', 'skinbackground')) or m in ('q',):
        return 'drawable'
    if 'color' in ml and 'drawable' not in ml: return 'color'
    if 'dimen' in ml: return 'dimen'
    return 'string'

namerefs = collections.defaultdict(lambda: collections.defaultdict(set))
fmtargs = collections.defaultdict(int)  # string name -> number of format args seen
ident_re = re.compile(r'^[A-Za-z_][A-Za-z0-9_]*$')
KW = set('abstract assert boolean break byte case catch char class const continue default do double else enum extends final finally float for goto if implements import instanceof int interface long native new package private protected public return short static strictfp super switch synchronized this throw throws transient try void volatile while true false null'.split())

call_re = re.compile(r'\b(ResourceUtils|ResourceUtil|StringResources|ResourceIds|SkinResources|DrawableHelper|SkinStrings|StringResolver|LocalizedStrings|UiUtils)\s*\.\s*(\w+)\s*\(\s*((?:[\w.]+\s*,\s*){0,2})"([^"\\]*)"')
ident_call = re.compile(r'getIdentifier\(\s*"([^"]+)"\s*,\s*"(\w+)"')

inflates = collections.defaultdict(set)  # layout -> files
file_layouts = collections.defaultdict(set)
extra_keys = set()
extra_draw = set()
var_pos = collections.defaultdict(list)
_heads = {}
HEAD_RE = re.compile(r'\n[ \t]*(?:@\w+(?:\([^)]*\))?\s*)*(?:(?:public|private|protected|static|final|override|open|internal|suspend|synchronized|abstract)\s+)*(?:fun\s+(?:<[^>]*>\s*)?[\w.]+|(?!return\b|new\b|else\b|throw\b)[\w$.]+(?:<[^>()]*>)?(?:\[\])*\s+(?!if\b|for\b|while\b|switch\b|catch\b)\w+)\s*\([^;{]*?\)\s*(?::\s*[\w<>?.,\s]+?)?\s*(?:throws[^{;]*)?(?:\{|=)')
ANON_RE = re.compile(r'(?:\bnew\s+[\w.]+(?:<[^<>]*>)?\s*\([^()]*\)|\bobject\s*:\s*[\w.<>]+(?:\([^()]*\))?)\s*\{[^{}]*$')
def method_heads(rel, t):
    # methods of anonymous classes (a listener's onClick) lie inside the method that declares them: no head
    if rel not in _heads:
        _heads[rel] = [mm.start() for mm in HEAD_RE.finditer(t) if not ANON_RE.search(t[max(0, mm.start() - 300):mm.start() + 1])]
    return _heads[rel]
layout_vars = collections.defaultdict(lambda: collections.defaultdict(set))
lookups = collections.defaultdict(list)  # file -> [(id, type or None, kind)]
root_types = collections.defaultdict(collections.Counter)  # layout -> Counter(type)
imports = {}

def find_decl_type(t, name, kt, depth=0):
    if kt:
        m = re.search(r'\b(?:val|var)\s+' + re.escape(name) + r'\s*:\s*([\w.]+)', t)
    else:
        m = re.search(r'\b([A-Z][\w.]*)(?:<[^;=()]*>)?(?:\[\])?\s+(?:\w+\s*(?:=[^,;()]*)?,\s*)*' + re.escape(name) + r'\s*[;=,)]', t)
    if m: return m.group(1)
    # a field the class inherits: declared in its superclass (same package or imported), a few levels up
    sup = re.search(r'\bclass\s+\w+(?:<[^>{]*>)?\s*(?:\([^{]*?\))?\s*(?:extends\s+([\w.]+)|:\s*([\w.]+)\s*\()', t)
    if not sup or depth > 4: return None
    s = sup.group(1) or sup.group(2)
    imp = re.search(r'^import\s+([\w.]+\.' + re.escape(s.split('.')[-1]) + r')\s*;?\s*$', t, re.M)
    pkg = re.search(r'^package\s+([\w.]+)', t, re.M)
    fq = imp.group(1) if imp else (pkg.group(1) + '.' + s if pkg else s)
    for ext in ('.java', '.kt'):
        st = files.get(fq.replace('.', '/') + ext)
        if st: return find_decl_type(strip_comments(st), name, ext == '.kt', depth + 1)
    return None

def lookup_parent(rel, t, pos, pre, rvn):
    """The id of the view a lookup is made in (header.findViewById(R.id.title), header = findViewById(R.id.header)):
    the looked-up view is that view's child."""
    c = re.search(r'R\.id\.(\w+)\s*\)+\s*(?:\?|!!)?\s*\.\s*(?:findViewById|requireViewById)\s*(?:<[^<>]*>)?\s*\(\s*$', pre)
    if c: return c.group(1)
    if not rvn or rvn == 'this': return None
    start = max([h for h in method_heads(rel, t) if h < pos] or [0])
    body = t[start:pos]
    asg = list(re.finditer(r'(?<![\w.])(?:\w+\.)?' + re.escape(rvn) + r'\s*=\s*(?![=])([^;\n]*)', body))
    if asg:
        c = re.search(r'\b(?:findViewById|requireViewById)\s*(?:<[^<>]*>)?\s*\(\s*R\.id\.(\w+)\s*\)', asg[-1].group(1))
        return c.group(1) if c else None
    # declared in the method (a local or a parameter): no view of this file's layouts
    if re.search(r'(?:\b[A-Z][\w.]*(?:<[^<>;]*>)?\s+|\b(?:val|var)\s+)' + re.escape(rvn) + r'\s*[,)=;:]|[(,]\s*' + re.escape(rvn) + r'\s*:', body):
        return None
    ids = set(re.findall(r'(?<![\w.])(?:\w+\.)?' + re.escape(rvn) + r'\s*=\s*(?![=])[^;\n]*?\b(?:findViewById|requireViewById)\s*(?:<[^<>]*>)?\s*\(\s*R\.id\.(\w+)\s*\)', t))
    return ids.pop() if len(ids) == 1 else None

METHOD_TYPES = {
    'setText': 'TextView', 'setTextColor': 'TextView', 'setTextViewText': 'TextView', 'setTextColorRes': 'TextView',
    'setImageResource': 'ImageView', 'setImageViewResource': 'ImageView', 'setImageViewBitmap': 'ImageView',
    'setImageBitmap': 'ImageView', 'setImageDrawable': 'ImageView', 'getDestImageView': 'ImageView',
    'setOnClickPendingIntent': 'ImageView',
    'setGone': 'View', 'setVisible': 'View', 'addChildClickViewIds': 'View', 'getView': 'View', 'getViewOrNull': 'View',
    'findViewById': 'View',
}
# methods that take one view of a given type (setTipView(TextView tipView)): a view looked up straight into their call
VIEW_PARAM = {}
for raw in files.values():
    for m in re.finditer(r'\b(?:void|fun)\s+(\w+)\s*\(\s*(?:\w+\s*:\s*([A-Z]\w*View)\??|(?:final\s+)?([A-Z]\w*View)\s+\w+)\s*\)', raw):
        VIEW_PARAM.setdefault(m.group(1), set()).add(m.group(2) or m.group(3))
CONTAINER = re.compile(r'(?:[Ff]ragment\w*|replaceFrag|findFragmentById|setFrameId|replace|add|showFragment)\s*\((?:[^();]|\([^()]*\))*$')

for rel, raw in files.items():
    kt = rel.endswith('.kt')
    t = normalize(strip_comments(raw), kt)
    imports[rel] = dict((m.group(2), m.group(1) + m.group(2)) for m in re.finditer(r'^import\s+([\w.]+\.)([A-Z]\w*)\s*;?\s*$', t, re.M))
    pkg = re.search(r'^package\s+([\w.]+)', t, re.M)
    imports[rel]['__pkg__'] = pkg.group(1) if pkg else ''
    for m in re.finditer(r'(?<![\w.])R\.(\w+)\.(\w+)', t):
        ty, nm = m.group(1), m.group(2)
        if ty in RTYPES or ty == 'ViewIds':
            refs[ty][nm].add(rel)
    for m in call_re.finditer(t):
        cls, meth, lit = m.group(1), m.group(2), m.group(4)
        kind = classify_method(cls, meth)
        if cls == 'ResourceIds' and meth in ('getIdByName',):
            kind = 'drawable'
        namerefs[kind][lit].add(rel)
        if kind == 'string':
            # format args: String.format(<call>, a, b)
            start = m.start()
            pre = t[max(0, start - 40):start]
            if re.search(r'(String\.)?format\(\s*(Locale\.\w+\s*,\s*)?$', pre):
                # count args after the call's closing paren
                i = m.end(); depth = 1
                while i < len(t) and depth:
                    if t[i] == '(': depth += 1
                    elif t[i] == ')': depth -= 1
                    i += 1
                j = i; depth = 1; n = 0; args = []
                # now after the lookup call; count top-level commas until format's ')'
                while j < len(t) and depth:
                    c = t[j]
                    if c in '([{': depth += 1
                    elif c in ')]}': depth -= 1
                    elif c == ',' and depth == 1: n += 1; args.append(j + 1)
                    elif c == '"':
                        j += 1
                        while j < len(t) and t[j] != '"':
                            if t[j] == '\\': j += 1
                            j += 1
                    j += 1
                # trailing empty literals ("") fill no specifier: the text reads as well without them
                end = j - 1
                while args and t[args[-1]:end].strip() == '""':
                    end = args.pop() - 1; n -= 1
                # texts joined (+) before formatting: the args fill the joined key whose underscore run marks the place
                if t[i:j].lstrip().startswith('+'):
                    lit = next((mm.group(4) for mm in call_re.finditer(t, i, args[0] if args else j) if '___' in mm.group(4)), lit)
                fmtargs[lit] = max(fmtargs[lit], n)
    for m in ident_call.finditer(t):
        namerefs[m.group(2)][m.group(1)].add(rel)
    # layouts and roots
    for m in re.finditer(r'(?<![\w.])R\.layout\.(\w+)', t):
        lay = m.group(1)
        file_layouts[rel].add(lay)
        st = t[max(0, m.start() - 200):m.start()]
        st = re.split(r'[;{}]|\n\s*\n', st)[-1]
        av = re.search(r'(?<![=!<>])\b(\w+)\s*=\s*(?![=])[^=]*\binflate\([^=]*$', st)
        if av:
            layout_vars[rel][av.group(1)].add(lay)
            var_pos[rel].append((av.group(1), m.start(), lay))
        else:
            iv = re.search(r'(?<![=!<>])\b(\w+)\s*=\s*(?![=])[^=]*$', st)
            if iv:
                for mm in re.finditer(r'(?<![=!<>])\b(\w+)\s*=\s*[^;=]*?\binflate\(\s*(?:[\w.()]+\s*,\s*)?' + re.escape(iv.group(1)) + r'\b', t):
                    layout_vars[rel][mm.group(1)].add(lay)
                    var_pos[rel].append((mm.group(1), mm.start(), lay))
        pre = t[max(0, m.start() - 160):m.start()]
        post = t[m.end():m.end() + 80]
        ty = None
        c = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*(?=[A-Za-z_(])[\w.()]*?\binflate\(\s*(?:[\w.]+\s*,\s*)?$', pre)
        if c: ty = c.group(1)
        if not ty and kt:
            c = re.match(r'[^;\n]*?\)\s*as\??\s*([A-Z][\w.]*)', post)
            if c and 'inflate(' in pre[-60:]: ty = c.group(1)
        if re.match(r'[^()]*\)\s*\.', post): ty = None
        if not ty and not kt:
            c = re.search(r'\b([A-Z][\w.]*)[ \t]+\w+\s*=\s*[\w.()]*?\binflate\(\s*(?:[\w.]+\s*,\s*)?$', pre)
            if c and c.group(1) not in ('View', 'final'): ty = c.group(1)
        if not ty:
            # view = inflater.inflate(R.layout.x, ...); ... holder.root = (RelativeLayout) view;
            v = re.search(r'(?<![=!<>])\b(\w+)\s*=\s*(?![=])[^=;]*\binflate\([^=;]*$', pre)
            c = v and re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*' + re.escape(v.group(1)) + r'\s*[;)]', t[m.end():m.end() + 1000])
            if c and c.group(1) not in ('View', 'ViewGroup'): ty = c.group(1)
        if ty and ty != 'View': root_types[lay][(rel, ty)] += 1
    # lookups
    for m in re.finditer(r'(?<![\w.])R\.id\.(\w+)', t):
        nm = m.group(1)
        pre = t[max(0, m.start() - 200):m.start()]
        post = t[m.end():m.end() + 100]
        ty = None; kind = None
        g = re.search(r'\b(findViewById|getView|findViewOrNull|requireViewById|findChildView\w*)\s*<\s*([\w.]+\??)\s*>\s*\(\s*$', pre)
        if g:
            ty, kind = g.group(2).rstrip('?'), 'find'
            if kt and ty in ('View', 'ViewGroup'):
                c = re.match(r'\s*\)\s*(?:!!)?\s*as\??\s*([A-Z][\w.]*)', post)
                if c: ty = c.group(1)
        if not kind:
            g = re.search(r'\b(findViewById|requireViewById|findChildView\w*|getView|getViewOrNull|\$|find|bindView|fvb)\s*\(\s*(?:[\w.]+\s*,\s*)?$', pre)
            if g:
                kind = 'find'
                c = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*(?=[A-Za-z_(])\(?\s*(?:[\w.]+(?:\([^()]*\))?\s*\.\s*)*' + re.escape(g.group(1)) + r'\s*\(\s*(?:[\w.]+\s*,\s*)?$', pre)
                if c: ty = c.group(1)
                if not ty and kt:
                    c = re.match(r'\s*\)\s*(?:!!)?\s*as\??\s*([A-Z][\w.]*)', post)
                    if c: ty = c.group(1)
                if not ty:
                    c = re.search(r'\b(?:val|var)\s+\w+\s*:\s*([A-Z][\w.]*)\??\s*=\s*[^;\n=]*$', pre) if kt else None
                    if c: ty = c.group(1)
                if not ty:
                    c = re.search(r'(?<![=!<>])\b([\w.]+)\s*=\s*\(?[^;=\n]*$', pre)
                    if c:
                        rest = re.sub(r'[\w.]*\s*(?:\?|!!)?\.?\s*' + re.escape(g.group(1)) + r'\s*\(\s*(?:[\w.]+\s*,\s*)?$', '', pre[c.end(1):])
                        if re.search(r'\bnew\b|[A-Za-z_]\w*\s*\(\s*[^)\s]', rest): c = None
                    if c:
                        var = c.group(1).split('.')[-1]
                        if kt:
                            c2 = re.search(r'\b' + re.escape(var) + r'\s*:\s*([A-Z][\w.]*)', pre[:c.start()]) or None
                            d = find_decl_type(t, var, kt)
                            ty = d
                        else:
                            pre_decl = re.search(r'\b([A-Z][\w.]*)(?:<[^;=()]*>)?\s+' + re.escape(var) + r'\s*=\s*\(?[^;=\n]*$', pre)
                            if not pre_decl:
                                # a local declared earlier in the same method (ImageView icon; ... icon = v.findViewById(..))
                                h = max([p for p in method_heads(rel, t) if p < m.start()] or [0])
                                pre_decl = ([None] + list(re.finditer(r'\b([A-Z][\w.]*)(?:<[^;=()]*>)?(?:\[\])?\s+(?:\w+\s*,\s*)*'
                                                                      + re.escape(var) + r'\s*[;,]', t[h:m.start()])))[-1]
                            ty = pre_decl.group(1) if pre_decl else find_decl_type(t, var, kt)
                            if ty == 'View':
                                # View v = x.findViewById(..); if (v != null) ((TextView) v)...: the type it is cast to
                                cv = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*' + re.escape(var) + r'\b(?!\s*\.)', t[m.end():m.end() + 300])
                                if cv and not re.search(r'\b' + re.escape(var) + r'\s*=', t[m.end():m.end() + cv.start()]): ty = cv.group(1)
                if not ty and g.group(1) in METHOD_TYPES: ty = None
        if not kind:
            g = re.search(r'\b(\w+)\s*\(\s*(?:[\w.]+\s*,\s*)?$', pre)
            if g and g.group(1) in METHOD_TYPES:
                kind, ty = 'find', METHOD_TYPES[g.group(1)]
        if not kind and re.search(r'getSwipeLayoutId\s*\([^)]*\)\s*(?::\s*Int\s*)?\{\s*return\s*$', pre):
            # the swipe-row adapters find their rows' SwipeLayout by the id this returns
            kind, ty = 'find', 'com.views.view.swipelayout.SwipeLayout'
        if not kind and CONTAINER.search(pre[-120:]) and not re.search(r'findViewById', pre[-60:]):
            kind, ty = 'container', 'FrameLayout'
        if not kind:
            # binding class pattern: id = R.id.x; Type v = (Type) X.findChildView(rootView, id);
            c = re.match(r'\s*;\s*(?://[^\n]*\n\s*)*\s*(?:final\s+)?([A-Z][\w.]*)\s+\w+\s*=\s*\(\s*([A-Z][\w.]*)\s*\)', post)
            if c and re.search(r'\bid\s*=\s*$', pre):
                kind, ty = 'find', c.group(2)
        if kind == 'find' and not ty:
            c = re.search(r'\b(\w+)\s*\(\s*(?:[\w.]+\s*(?:\?|!!)?\.\s*)?(?:findViewById|requireViewById)\s*\(\s*$', pre)
            if c and len(VIEW_PARAM.get(c.group(1), ())) == 1 and VIEW_PARAM[c.group(1)] != {'View'}:
                ty = next(iter(VIEW_PARAM[c.group(1)]))
        if kind:
            if ty in ('T', 'V', 'E'): ty = None
            rv = re.search(r'\b(\w+)\s*(?:\?|!!)?\s*\.\s*(?:findViewById|requireViewById)\s*(?:<[^<>]*>)?\s*\(\s*$', pre)
            rvn = rv.group(1) if rv else None
            near = None
            if rvn:
                heads = method_heads(rel, t)
                prev = [(p, l) for v, p, l in var_pos[rel] if v == rvn and p < m.start()
                        and not any(p < h < m.start() for h in heads)]
                if prev:
                    pmax = max(p for p, l in prev)
                    near = sorted({l for p, l in prev})  # every branch that inflates into it (if/else)
            parent = lookup_parent(rel, t, m.start(), pre, rvn) if not near else None
            lookups[rel].append((nm, ty, kind, rvn, near, parent if parent != nm else None))

# binding classes: layout & root type
bindings = {}
for rel, raw in files.items():
    if '/databinding/' not in rel or not rel.endswith('Binding.java'):
        continue
    t = normalize(strip_comments(raw), False)
    cls = os.path.basename(rel)[:-5]
    m = re.search(r'public\s+([\w.]+)\s+getRoot\(\)', t)
    root = m.group(1) if m else None
    lay = re.search(r'inflate\(\s*(?:R\.layout\.(\w+)|LayoutIds\.(\w+))', t)
    snake = re.sub(r'(?<!^)(?=[A-Z])', '_', cls[:-7]).lower()
    lname = lay.group(1) if lay and lay.group(1) else snake
    ids = []
    for m in re.finditer(r'id\s*=\s*(?:R\.id|ViewIds)\.(\w+)\s*;\s*(?://[^\n]*\n\s*)*\s*([\w.]+)\s+\w+\s*=\s*\(\s*([\w.]+)\s*\)', t):
        ids.append((m.group(1), m.group(3)))
    bindings[rel] = dict(layout=lname, root=root, ids=ids, cls=cls)

# translation keys written as literals elsewhere (menu keys, helpers)
pfx = collections.Counter(n.split('_')[0] for n in namerefs['string'] if '_' in n)
pfx = {p for p, c in pfx.items() if c >= 3 and p not in ('Please',)}
for rel, raw in files.items():
    for lit in re.findall(r'"([A-Za-z][A-Za-z0-9]*_[A-Za-z0-9_]+)"', raw):
        if lit.split('_')[0] in pfx and re.match(r'^[^_]+_[A-Z]', lit) and lit not in namerefs['string'] and not any(lit in namerefs[k] for k in namerefs if k != 'string'):
            namerefs['string'][lit].add(rel)
            extra_keys.add(lit)

# drawable names written as literals elsewhere (option icons, name tables)
dnames = set(refs['drawable']) | set(namerefs['drawable']) | set(refs['mipmap'])
DPFX = {'devicemanage', 'deviceaddflow', 'icon', 'ic', 'global', 'bg', 'launchflow', 'sourcemanage', 'audioplay',
        'alexa', 'anim', 'fwupdateflow', 'sourcehome', 'playview', 'plyctrl', 'playmore', 'iheart', 'tunein', 'lpms'}
other_names = set().union(*[set(v) for k, v in namerefs.items() if k != 'drawable'])
for rel, raw in files.items():
    t = strip_comments(raw)
    for mm in re.finditer(r'"([a-z][a-z0-9]*_[a-z0-9_]+)"', t):
        lit = mm.group(1)
        if lit.split('_')[0] not in DPFX or lit in dnames or lit in other_names: continue
        ctx = t[max(0, mm.start() - 12):mm.start()]
        if re.search(r'(equals\(|case\s|==\s*)$', ctx) or re.search(r'getStringArray|getIntArray|getArrayId', t[max(0, mm.start() - 40):mm.start()]):
            continue
        namerefs['drawable'][lit].add(rel)
        extra_draw.add(lit)

# views whose background (or image) the code casts to AnimationDrawable: their layouts give them an animation list
ANIM_RE = re.compile(r'\(\s*AnimationDrawable\s*\)\s*\(?\s*([\w.]+?(?:\([^()]*\))?)\s*\)?\s*\.\s*get(Background|Drawable)\s*\(\s*\)'
                     r'|([\w.]+?(?:\([^()]*\))?)\s*[?!]*\.\s*(background|drawable)\s+as\??\s+AnimationDrawable')
anim_ids = {}
for rel, raw in files.items():
    t = normalize(strip_comments(raw), rel.endswith('.kt'))
    for m in ANIM_RE.finditer(t):
        expr = m.group(1) or m.group(3)
        attr = 'src' if (m.group(2) or m.group(4)).lower() == 'drawable' else 'background'
        ids = re.findall(r'R\.id\.(\w+)', expr)
        if not ids:
            var = re.sub(r'\(.*', '', expr).split('.')[-1]
            ids = re.findall(r'(?<!\w)' + re.escape(var) + r'\s*=\s*[^;\n]*?R\.id\.(\w+)', t)
        for i in ids:
            anim_ids[i] = sorted(set(anim_ids.get(i, [])) | {attr})
            namerefs['drawable']['anim_view_frames'].add(rel)

# views whose background the code works on (tints it, casts it to GradientDrawable, also as the receiver of run/apply)
# without setting one: a shape
BG_RE = re.compile(r'\(\s*GradientDrawable\s*\)\s*\(?\s*([\w.]+?(?:\([^()]*\))?)\s*\)?\s*\.\s*getBackground\s*\(\s*\)'
                   r'|([\w.]+?(?:\([^()]*\))?)\s*(?:!!)?\.\s*(?:getBackground\s*\(\s*\)|background)\s*(?:!!)?\.\s*\w'
                   r'|([\w.]+?(?:\([^()]*\))?)\s*[?!]*\.\s*background\s+as\??\s+GradientDrawable'
                   r'|([\w.]+?(?:\([^()]*\))?)\s*[?!]*\.\s*(?:run|apply)\s*\{\s*background\s*(?:!!)?\.\s*\w')
bg_ids = set()  # (file, id)
for rel, raw in files.items():
    t = normalize(strip_comments(raw), rel.endswith('.kt'))
    for m in BG_RE.finditer(t):
        expr = m.group(1) or m.group(2) or m.group(3) or m.group(4)
        ids = re.findall(r'R\.id\.(\w+)', expr)
        if not ids:
            var = re.sub(r'\(.*', '', expr).split('.')[-1]
            ids = re.findall(r'(?<!\w)' + re.escape(var) + r'\s*=\s*[^;\n]*?R\.id\.(\w+)', t)
        for i in ids:
            if i not in anim_ids:
                bg_ids.add((rel, i))
                namerefs['drawable']['bg_view_fill'].add(rel)

# views whose layout params the code casts to a layout's own LayoutParams: their layouts put them in that layout
PARAMS_RE = re.compile(r'\(\s*(?:android\.widget\.)?(RelativeLayout|LinearLayout|FrameLayout)\.LayoutParams\s*\)\s*\(?\s*([\w.]+?(?:\([^()]*\))?)\s*\)?\s*\.\s*getLayoutParams\s*\(\s*\)'
                       r'|([\w.]+?(?:\([^()]*\))?)\s*[?!]*\.\s*layoutParams\s+as\??\s+(RelativeLayout|LinearLayout|FrameLayout)\.LayoutParams')
parent_types = []
for rel, raw in files.items():
    t = normalize(strip_comments(raw), rel.endswith('.kt'))
    for m in PARAMS_RE.finditer(t):
        expr = m.group(2) or m.group(3)
        ids = re.findall(r'R\.id\.(\w+)', expr)
        if not ids:
            var = re.sub(r'\(.*', '', expr).split('.')[-1]
            if var == 'it':  # view?.let { it.layoutParams as ... }: the view the block is run on
                lets = re.findall(r'([\w.]+)\s*[?!]*\.\s*(?:let|also)\s*\{', t[:m.start()])
                var = lets[-1].split('.')[-1] if lets else var
            ids = re.findall(r'(?<!\w)' + re.escape(var) + r'\s*=\s*[^;\n]*?R\.id\.(\w+)', t)
        for i in ids:
            parent_types.append([rel, i, m.group(1) or m.group(4)])
    # ... and views that are given new params of a layout's type: view.setLayoutParams(p), p a RelativeLayout.LayoutParams
    pvars = dict((mm.group(2), mm.group(1)) for mm in re.finditer(
        r'\b(?:android\.widget\.)?(RelativeLayout|LinearLayout|FrameLayout)\.LayoutParams\s+(\w+)\s*=', t))
    pvars.update((mm.group(1), mm.group(2)) for mm in re.finditer(
        r'\b(?:val|var)\s+(\w+)\s*(?::[^=]*)?=\s*(?:android\.widget\.)?(RelativeLayout|LinearLayout|FrameLayout)\.LayoutParams\s*\(', t))
    for mm in re.finditer(r'([\w.]+?(?:\([^()]*\))?)\s*[?!]*\.\s*(?:setLayoutParams\s*\(|layoutParams\s*=)\s*(?:new\s+)?'
                          r'(?:(?:android\.widget\.)?(RelativeLayout|LinearLayout|FrameLayout)\.LayoutParams\s*\(|(\w+)\s*[);\n])', t):
        want = mm.group(2) or pvars.get(mm.group(3) or '')
        if not want: continue
        expr = mm.group(1)
        ids = re.findall(r'R\.id\.(\w+)', expr)
        if not ids:
            var = re.sub(r'\(.*', '', expr).split('.')[-1]
            ids = re.findall(r'(?<!\w)' + re.escape(var) + r'\s*(?::[^=;\n]*)?=\s*[^;\n]*?R\.id\.(\w+)', t)
        for i in ids:
            parent_types.append([rel, i, want])

def expr_ids(t, expr):
    """The ids a view expression stands for: R.id.x in it, else what its variable is assigned from."""
    ids = re.findall(r'(?<!android\.)R\.id\.(\w+)', expr)
    if not ids and 'android.R.id.' not in expr:
        var = re.sub(r'\(.*', '', expr).split('.')[-1]
        ids = re.findall(r'(?<!\w)' + re.escape(var) + r'\s*=\s*[^;\n]*?(?<!android\.)R\.id\.(\w+)', t)
    return ids

# the view a loading overlay covers (returned by getContentView/getLoadingTarget, given to LoadingView.newBuilder)
# holds the overlay: a ViewGroup
group_ids = []
# progress bars the code sets a progress or a progress drawable on: horizontal bars (a plain one has no progress drawable)
progress_ids = []
# drawables set on a view whose background or image the code casts to AnimationDrawable: animation lists
anim_drawables = set()
for rel, raw in files.items():
    t = normalize(strip_comments(raw), rel.endswith('.kt'))
    for m in re.finditer(r'\b(?:View|fun)\s+(?:getContentView|getLoadingTarget)\s*\(\s*\)\s*(?::\s*View\??\s*)?(?:\{\s*return\s+|=\s*)([^;\n}]+)'
                         r'|LoadingView\.newBuilder\(\s*([^;\n]+?)\s*\)\s*\.\s*build', t):
        for i in expr_ids(t, (m.group(1) or m.group(2)).strip()):
            group_ids.append([rel, i])
    for m in re.finditer(r'([\w.]+?(?:\([^()]*\))?)\s*[?!]*\.\s*(?:(?:setProgress|setMax|setSecondaryProgress|getProgressDrawable|setProgressDrawable)\s*\('
                         r'|(?:progress|max|progressDrawable)\b(?!\s*==)\s*[=.])', t):
        for i in expr_ids(t, m.group(1)):
            progress_ids.append([rel, i])
    for m in ANIM_RE.finditer(t):
        var = re.sub(r'\(.*', '', m.group(1) or m.group(3)).split('.')[-1]
        for mm in re.finditer(r'(?<!\w)' + re.escape(var) + r'\s*[?!]*\.\s*(?:setBackgroundResource|setImageResource)\s*\(\s*([^;\n]*)\)', t):
            arg = mm.group(1)
            names = re.findall(r'R\.drawable\.(\w+)|"(\w+)"', arg)
            if not names and re.match(r'^\w+$', arg.strip()):
                names = re.findall(r'(?<!\w)' + re.escape(arg.strip()) + r'\s*=\s*[^;\n]*?(?:R\.drawable\.(\w+)|"(\w+)")', t)
            anim_drawables.update(a or b for a, b in names)

# a view holder that a factory makes for a layout (R.layout.x -> Holder(..), case R.layout.x: return new Holder(..))
# looks its views up in that layout; the one of the else/default branch in the factory's other layouts
for rel, raw in files.items():
    made = [(m.group(2), {m.group(1)}) for m in re.finditer(r'R\.layout\.(\w+)\s*(?:->|:\s*return\s+new)\s*([A-Z]\w*)\s*\(', raw)]
    if not made: continue
    rest = set(re.findall(r'R\.layout\.(\w+)', raw)) - set().union(*(l for c, l in made))
    made += [(m.group(1), rest) for m in re.finditer(r'(?:\belse\s*->|\bdefault\s*:\s*return\s+new)\s*([A-Z]\w*)\s*\(', raw)]
    for cls, lays in made:
        imp = re.search(r'^import\s+([\w.]+)\.' + cls + r'\b\s*;?\s*$', raw, re.M)
        pkg = imp.group(1) if imp else os.path.dirname(rel).replace('/', '.')
        for ext in ('.kt', '.java'):
            h = os.path.join(pkg.replace('.', '/'), cls + ext)
            if h in files: file_layouts[h].update(lays)

model = dict(
    bg_ids=sorted(bg_ids),  # pairs
    group_ids=group_ids,
    progress_ids=progress_ids,
    anim_drawables=sorted(anim_drawables),
    anim_ids=anim_ids,
    parent_types=parent_types,
    refs={k: {n: sorted(v) for n, v in d.items()} for k, d in refs.items()},
    namerefs={k: {n: sorted(v) for n, v in d.items()} for k, d in namerefs.items()},
    fmtargs=fmtargs,
    file_layouts={k: sorted(v) for k, v in file_layouts.items()},
    lookups=lookups,
    root_types={k: [[a, b, c] for (a, b), c in v.items()] for k, v in root_types.items()},
    imports=imports,
    bindings=bindings,
    layout_vars={k: {a: sorted(b) for a, b in v.items()} for k, v in layout_vars.items()},
)
json.dump(model, open(os.path.join(WORK, 'model.json'), 'w'), indent=0)
for k, d in model['refs'].items(): print('R', k, len(d))
for k, d in model['namerefs'].items(): print('name', k, len(d))
print('literal drawables', len(extra_draw))
print('literal keys', len(extra_keys), sorted(extra_keys)[:20])
print('bindings', len(bindings), 'files with lookups', len(lookups))
