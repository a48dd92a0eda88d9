#!/usr/bin/env python3
"""Layouts (the views each is looked up for, typed by the casts) and values/ids.xml from $RESWORK/model.json,
into $RESWORK/out/res."""
import os, re, json, sys, collections

ROOT = sys.argv[1] if len(sys.argv) > 1 else os.getcwd()
WORK = os.environ.get('RESWORK', '/tmp/res-regen')
RES = os.path.join(WORK, 'out/res')
SRC = os.path.join(ROOT, 'src/main/java')
M = json.load(open(os.path.join(WORK, 'model.json')))
LOG = open(os.path.join(WORK, 'layouts.log'), 'w')
imports = M['imports']

# ---- class hierarchy of project sources (and stubs)
supers = {}
decl = {}
for base in (SRC, os.path.join(ROOT, 'stubs')):
    for dp, dn, fn in os.walk(base):
        for f in fn:
            if not (f.endswith('.java') or f.endswith('.kt')): continue
            t = open(os.path.join(dp, f), errors='replace').read()
            pkg = re.search(r'^package\s+([\w.]+)', t, re.M)
            pkg = pkg.group(1) if pkg else ''
            imp = dict((m.group(2), m.group(1) + m.group(2)) for m in re.finditer(r'^import\s+([\w.]+\.)([A-Z]\w*)', t, re.M))
            for m in re.finditer(r'\bclass\s+(\w+)(?:<[^>{]*>)?\s*(?:\([^{]*?\))?\s*(?:extends\s+([\w.]+)|:\s*([\w.]+)\s*\()', t):
                cls = m.group(1); sup = m.group(2) or m.group(3)
                fq = pkg + '.' + cls
                decl[fq] = True
                if sup:
                    supers[fq] = imp.get(sup, sup)
                    supers[fq + '#pkg'] = pkg

ANDROID_WIDGET = set('''TextView ImageView Button EditText CheckBox RadioButton RadioGroup ToggleButton Switch CheckedTextView ImageButton
LinearLayout RelativeLayout FrameLayout ScrollView HorizontalScrollView ListView GridView ProgressBar SeekBar RatingBar Spinner
TableLayout TableRow ViewFlipper ViewAnimator ViewSwitcher TextSwitcher ImageSwitcher Chronometer AutoCompleteTextView
NumberPicker TimePicker DatePicker Space GridLayout VideoView ExpandableListView AbsListView AdapterView CompoundButton
AbsSeekBar Toolbar TabHost TabWidget SearchView CalendarView QuickContactBadge MultiAutoCompleteTextView ZoomButton'''.split())
ANDROID_VIEW = set('View ViewGroup ViewStub SurfaceView TextureView'.split())
ANDROID_WEBKIT = {'WebView'}
ABSTRACT = {'ViewGroup': 'FrameLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView', 'CompoundButton': 'CheckBox',
            'AbsSeekBar': 'SeekBar', 'Checkable': 'CheckBox', 'ViewAnimator': 'ViewFlipper'}
NOT_VIEW = {'Drawable', 'String', 'Object', 'Integer', 'Int', 'Any', 'Unit', 'Fragment', 'T', 'V', 'E', 'Bitmap'}
CONTAINERS = {'LinearLayout', 'RelativeLayout', 'FrameLayout', 'TableLayout', 'TableRow', 'GridLayout', 'RadioGroup',
              'androidx.constraintlayout.widget.ConstraintLayout', 'androidx.coordinatorlayout.widget.CoordinatorLayout',
              'androidx.cardview.widget.CardView', 'ViewFlipper', 'com.google.android.material.appbar.AppBarLayout',
              'androidx.drawerlayout.widget.DrawerLayout', 'androidx.swiperefreshlayout.widget.SwipeRefreshLayout',
              'com.google.android.material.appbar.CollapsingToolbarLayout', 'androidx.appcompat.widget.Toolbar'}
SUBCLASS = {'Button': 'TextView', 'EditText': 'TextView', 'CheckBox': 'Button', 'RadioButton': 'Button', 'ToggleButton': 'Button',
            'Switch': 'Button', 'CheckedTextView': 'TextView', 'ImageButton': 'ImageView', 'SeekBar': 'ProgressBar',
            'AutoCompleteTextView': 'EditText', 'Chronometer': 'TextView', 'RadioGroup': 'LinearLayout',
            'LinearLayout': 'ViewGroup', 'RelativeLayout': 'ViewGroup', 'FrameLayout': 'ViewGroup', 'ScrollView': 'FrameLayout',
            'ListView': 'ViewGroup', 'GridView': 'ViewGroup', 'TextView': 'View', 'ImageView': 'View', 'ViewGroup': 'View',
            'ProgressBar': 'View', 'WebView': 'ViewGroup'}

def resolve(simple, rel):
    """Return the XML tag for a type written in file rel."""
    if not simple or simple.split('.')[-1] in NOT_VIEW: return None
    if '.' in simple and simple[0].islower(): return simple
    s = simple.split('.')[-1] if simple.startswith('android.') else simple
    if s in ABSTRACT: s = ABSTRACT[s]
    imp = imports.get(rel, {})
    fq = imp.get(s.split('.')[0])
    if fq:
        if '.' in s: fq = fq + s[s.index('.'):]
        if re.match(r'^android\.(widget|view|webkit)\.', fq): return fq.split('.')[-1] if fq.split('.')[-1] not in ABSTRACT else ABSTRACT[fq.split('.')[-1]]
        return fq
    if s in ANDROID_WIDGET or s in ANDROID_VIEW or s in ANDROID_WEBKIT: return s
    pkg = imp.get('__pkg__', '')
    # same package (or a Kotlin file with a star import)
    return pkg + '.' + s if pkg else s

def chain(tag):
    seen = []
    t = tag
    while t and t not in seen and len(seen) < 15:
        seen.append(t)
        if '.' not in t: t = SUBCLASS.get(t); continue
        sup = supers.get(t)
        if sup and '.' not in sup:
            p = supers.get(t + '#pkg', '')
            sup = sup if (sup in ANDROID_WIDGET or sup in ANDROID_VIEW or sup in ANDROID_WEBKIT or sup in SUBCLASS) else p + '.' + sup
        if sup and sup.startswith('android.') : sup = sup.split('.')[-1]
        t = sup
    return seen

def is_container(tag):
    for t in chain(tag):
        if t in CONTAINERS: return True
        if t in ('ListView', 'GridView', 'RecyclerView', 'androidx.recyclerview.widget.RecyclerView', 'ScrollView',
                 'TextView', 'ImageView', 'View', 'ProgressBar', 'WebView', 'androidx.viewpager.widget.ViewPager',
                 'androidx.core.widget.NestedScrollView', 'HorizontalScrollView'):
            return False
    last = tag.split('.')[-1]
    return bool(re.search(r'(Layout|Group|Container)$', last)) and not re.search(r'(Refresh|Swipe|PullTo|Scroll)', last)

def scroll_like(tag):
    return any(t in ('ScrollView', 'HorizontalScrollView', 'androidx.core.widget.NestedScrollView') for t in chain(tag)) or \
        bool(re.search(r'(ScrollView|Refresh\w*Layout|SwipeLayout|PullTo\w*)$', tag))

def better(a, b):
    """Pick the more specific of two tags."""
    if a is None: return b
    if b is None: return a
    if a == b: return a
    ca, cb = chain(a), chain(b)
    if b in ca: return a
    if a in cb: return b
    rank = lambda t: 0 if t == 'View' else 1 if t in ('ViewGroup', 'FrameLayout') else 3 if '.' in t else 2
    return a if rank(a) >= rank(b) else b

def unit(rel):
    d, f = os.path.split(rel)
    f = re.sub(r'\.(java|kt)$', '', f)
    f = re.sub(r'\.\d+$', '', f)
    f = f.split('$')[0]
    return os.path.join(d, f)

unit_layouts = collections.defaultdict(set)
for rel, lays in M['file_layouts'].items():
    unit_layouts[unit(rel)].update(lays)
unit_lookups = collections.defaultdict(list)
unit_vars = collections.defaultdict(lambda: collections.defaultdict(set))
for rel, lv in M['layout_vars'].items():
    for v, ls in lv.items():
        unit_vars[unit(rel)][v].update(ls)
for rel, lk in M['lookups'].items():
    for nm, ty, kind, rv, near, parent in lk:
        unit_lookups[unit(rel)].append((nm, resolve(ty, rel) if ty else None, kind, rv, near, parent))

layout_views = collections.defaultdict(dict)  # layout -> id -> tag
layout_parents = collections.defaultdict(lambda: collections.defaultdict(set))  # layout -> id -> ids it is looked up in
layout_root = {}
all_layouts = set(M['refs'].get('layout', {}))
for u, lk in unit_lookups.items():
    lays = unit_layouts.get(u, set())
    if not lays: continue
    bound = set().union(*unit_vars[u].values()) if unit_vars[u] else set()
    unbound = lays - bound
    for nm, tag, kind, rv, near, parent in lk:
        if near:
            targets = set(near)
        elif rv in (None, 'this', 'activity', 'requireActivity', 'getActivity', 'mActivity') and unbound:
            targets = unbound
        else:
            targets = lays
        if kind == 'container': tag = tag or 'FrameLayout'
        for lay in targets:
            cur = layout_views[lay].get(nm, 'unset')
            layout_views[lay][nm] = tag if cur == 'unset' else better(cur, tag)
            if parent: layout_parents[lay][nm].add(parent)

# a class that inflates no layout (a base page) looks its views up in the root its subclasses inflate and hand it:
# they go into the layouts of its subclasses
subclasses = collections.defaultdict(set)
for fq, sup in supers.items():
    if not fq.endswith('#pkg'):
        subclasses[sup if '.' in sup else supers.get(fq + '#pkg', '') + '.' + sup].add(fq)
def subclass_layouts(fq, seen):
    out = set()
    for s in subclasses.get(fq, ()):
        if s not in seen:
            seen.add(s)
            out |= unit_layouts.get(s.replace('.', '/'), set()) | subclass_layouts(s, seen)
    return out
for u, lk in list(unit_lookups.items()):
    if unit_layouts.get(u): continue
    for lay in subclass_layouts(u.replace('/', '.'), set()):
        for entry in lk:
            nm, tag = entry[0], entry[1]
            if entry[2] == 'container': tag = tag or 'FrameLayout'
            cur = layout_views[lay].get(nm, 'unset')
            layout_views[lay][nm] = tag if cur == 'unset' else better(cur, tag)
            if entry[5]: layout_parents[lay][nm].add(entry[5])

# bindings
for rel, b in M['bindings'].items():
    lay = b['layout']
    all_layouts.add(lay)
    if b['root']:
        layout_root[lay] = resolve(b['root'], rel)
    for nm, ty in b['ids']:
        layout_views[lay][nm] = resolve(ty, rel)

for lay, lst in M['root_types'].items():
    best = None
    for rel, ty, c in lst:
        best = better(best, resolve(ty, rel))
    if best and lay not in layout_root: layout_root[lay] = best

# the parent a view's layout params are cast to, in the layouts of the file that casts them
layout_parent = collections.defaultdict(dict)
for rel, nm, want in M.get('parent_types', []):
    for lay in unit_layouts.get(unit(rel), ()):
        layout_parent[lay].setdefault(nm, want)

def default_tag(nm):
    if re.search(r'container|content|layout|frame|^rl_|^ll_|^fl_|_rl$|_ll$|root', nm, re.I): return 'FrameLayout'
    return 'View'

used_ids = set(M['refs'].get('id', {})) | set(M['refs'].get('ViewIds', {}))
placed = set()
os.makedirs(os.path.join(RES, 'layout'), exist_ok=True)
A = 'xmlns:android="http://schemas.android.com/apk/res/android"'
aliases = []
stubs = set()
def unit_sets(key):
    out = collections.defaultdict(set)
    for rel, nm in M.get(key, []):
        for lay in unit_layouts.get(unit(rel), ()): out[lay].add(nm)
    return out
group_set = unit_sets('group_ids')        # views that hold a loading overlay: ViewGroups
progress_set = unit_sets('progress_ids')  # progress bars the code sets a progress on: horizontal
bg_set = unit_sets('bg_ids')              # views whose background the code works on: a shape

def is_progress_bar(tag):
    c = chain(tag)
    return 'ProgressBar' in c and 'SeekBar' not in c and not any(t.endswith('SeekBar') for t in c)

for lay in sorted(all_layouts):
    fname = lay
    if not re.match(r'^[a-z_][a-z0-9_]*$', lay):
        fname = re.sub(r'(?<!^)(?=[A-Z])', '_', lay).lower()
        aliases.append('    <item type="layout" name="%s">@layout/%s</item>\n' % (lay, fname))
    views = layout_views.get(lay, {})
    root = layout_root.get(lay) or 'LinearLayout'
    tags = {nm: views[nm] or default_tag(nm) for nm in views}
    for nm in group_set[lay] & set(tags):
        if tags[nm] == 'View': tags[nm] = 'FrameLayout'
    # a view looked up in another looked-up view is its child (the deepest, where it is looked up in several)
    parent_of = {}
    for nm in tags:
        cands = sorted(p for p in layout_parents[lay].get(nm, ()) if p in tags and p != nm)
        if not cands: continue
        def ups(p):
            seen = set()
            while p in layout_parents[lay] and p not in seen:
                seen.add(p)
                p = next(iter(sorted(layout_parents[lay][p])))
            return seen | {p}
        parent_of[nm] = max(cands, key=lambda c: len(ups(c) & set(cands)))
    for nm in sorted(parent_of):
        p = parent_of[nm]
        if tags[p] == 'View': tags[p] = 'LinearLayout'
        up, seen = p, {nm}
        while up in parent_of and up not in seen:
            seen.add(up); up = parent_of[up]
        if up in seen or not (is_container(tags[p]) or scroll_like(tags[p])):
            del parent_of[nm]
    # a SwipeRefreshLayout (or a subclass of it) pulls the one list of its page: the list is its child
    swipes = [nm for nm in tags if nm not in parent_of and any('SwipeRefreshLayout' in c for c in chain(tags[nm])) and nm not in parent_of.values()]
    lists = [nm for nm in tags if nm not in parent_of and any(c.endswith(('RecyclerView', 'ListView')) for c in chain(tags[nm]))]
    if len(swipes) == 1 and len(lists) == 1:
        parent_of[lists[0]] = swipes[0]
    # the view a loading overlay covers is the page's content: the page's other views go inside it
    covers = [g for g in group_set[lay] & set(tags) if g not in parent_of and is_container(tags[g])]
    if len(covers) == 1:
        for nm in tags:
            if nm != covers[0] and nm not in parent_of: parent_of[nm] = covers[0]
    children = collections.defaultdict(list)
    for nm in sorted(tags):
        children[parent_of.get(nm)].append(nm)
    top = children[None]
    if top and not is_container(root):
        if scroll_like(root):
            inner = True
        else:
            print('root %s of %s holds no children; dropped %s' % (root, lay, sorted(views)), file=LOG)
            top = []
            inner = False
    else:
        # children of a RelativeLayout or FrameLayout root would all lie on top of each other: one column holds them
        inner = len(top) > 1 and root.split('.')[-1] in ('RelativeLayout', 'FrameLayout')
    xml = ['<?xml version="1.0" encoding="utf-8"?>\n']
    orient = ' android:orientation="vertical"' if root == 'LinearLayout' else ''
    xml.append('<%s %s\n    android:layout_width="match_parent"\n    android:layout_height="match_parent"%s>\n' % (root, A, orient) if top else
               '<%s %s\n    android:layout_width="match_parent"\n    android:layout_height="match_parent"%s />\n' % (root, A, orient))
    COLUMN = '%s<LinearLayout\n%s    android:layout_width="match_parent"\n%s    android:layout_height="wrap_content"\n%s    android:orientation="vertical">\n'

    def emit(nm, ind, parent):
        tag = tags[nm]
        placed.add(nm)
        extra = ''
        for attr in M.get('anim_ids', {}).get(nm, []):
            extra += '\n%s    android:%s="@drawable/anim_view_frames"' % (ind, attr)
        if nm in bg_set[lay] and 'background' not in M.get('anim_ids', {}).get(nm, []):
            extra += '\n%s    android:background="@drawable/bg_view_fill"' % ind
        if any(c.endswith('RecyclerView') for c in chain(tag)):
            # code that sets no layout manager takes the layout's: a list
            extra += '\n%s    app:layoutManager="androidx.recyclerview.widget.LinearLayoutManager"' % ind
        if tag == 'ViewStub' and re.match(r'^[a-z_][a-z0-9_]*$', nm):
            extra = '\n%s    android:layout="@layout/%s"' % (ind, nm)
            stubs.add(nm)
        if nm in progress_set[lay] and is_progress_bar(tag):
            # a plain ProgressBar only spins: the code's progress needs the horizontal bar's progress drawable
            extra += '\n%s    style="?android:attr/progressBarStyleHorizontal"' % ind
        want = layout_parent[lay].get(nm)
        out = []
        end = ''
        if want and parent.split('.')[-1] != want:
            # the code casts this view's layout params to its parent's: it sits in a layout of that type
            out.append('%s<%s\n%s    android:layout_width="match_parent"\n%s    android:layout_height="wrap_content">\n' % (ind, want, ind, ind))
            end = '%s</%s>\n' % (ind, want)
            extra = extra.replace('\n' + ind, '\n' + ind + '    ')
            ind += '    '
        kids = children.get(nm)
        if kids:
            orient = '\n%s    android:orientation="vertical"' % ind if tag == 'LinearLayout' else ''
            out.append('%s<%s\n%s    android:id="@+id/%s"%s%s\n%s    android:layout_width="match_parent"\n%s    android:layout_height="wrap_content">\n'
                       % (ind, tag, ind, nm, extra, orient, ind, ind))
            column = scroll_like(tag) or (len(kids) > 1 and tag.split('.')[-1] in ('RelativeLayout', 'FrameLayout'))
            if column:
                out.append(COLUMN % ((ind + '    ',) * 4))
            for k in kids:
                out.extend(emit(k, ind + ('        ' if column else '    '), 'LinearLayout' if column else tag))
            if column:
                out.append('%s    </LinearLayout>\n' % ind)
            out.append('%s</%s>\n' % (ind, tag))
        else:
            # a plain View measures to all the room its parent offers: a thin line, so the views after it still show;
            # a view that draws itself (a direct View subclass) does too: a row of its own
            height = '1dp' if tag == 'View' else '48dp' if '.' in tag and chain(tag)[1:2] == ['View'] else 'wrap_content'
            out.append('%s<%s\n%s    android:id="@+id/%s"%s\n%s    android:layout_width="wrap_content"\n%s    android:layout_height="%s" />\n'
                       % (ind, tag, ind, nm, extra, ind, ind, height))
        return out + [end]

    if top and inner:
        xml.append(COLUMN % (('    ',) * 4))
    for nm in top:
        xml.extend(emit(nm, '        ' if inner else '    ', 'LinearLayout' if inner else root))
    if top and inner:
        xml.append('    </LinearLayout>\n')
    if top:
        xml.append('</%s>\n' % root)
    body = ''.join(xml)
    if 'app:' in body:
        body = body.replace(A, A + ' xmlns:app="http://schemas.android.com/apk/res-auto"', 1)
    open(os.path.join(RES, 'layout', fname + '.xml'), 'w').write(body)

for nm in stubs - all_layouts:
    open(os.path.join(RES, 'layout', nm + '.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<FrameLayout %s\n    android:layout_width="match_parent"\n    android:layout_height="wrap_content" />\n' % A)
if aliases:
    open(os.path.join(RES, 'values', 'layouts.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(aliases) + '</resources>\n')
extra_ids = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'extra.json'))).get('id', []) if os.path.exists(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'extra.json')) else []
rest = sorted((used_ids | set(extra_ids)) - placed)
out = ['<?xml version="1.0" encoding="utf-8"?>\n<resources>\n']
for nm in rest:
    out.append('    <item type="id" name="%s" />\n' % nm)
out.append('</resources>\n')
open(os.path.join(RES, 'values', 'ids.xml'), 'w').write(''.join(out))
print('layouts', len(all_layouts), 'ids placed', len(placed), 'ids.xml', len(rest))
