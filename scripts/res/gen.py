#!/usr/bin/env python3
"""Values (strings, colours, dimens, arrays, styles), anims and placeholder art from $RESWORK/model.json
(made by scan.py), into $RESWORK/out/res."""
import os, re, json, sys, zlib, struct, hashlib, colorsys, collections, keyword

ROOT = sys.argv[1] if len(sys.argv) > 1 else os.getcwd()
WORK = os.environ.get('RESWORK', '/tmp/res-regen')
RES = os.path.join(WORK, 'out/res')
SRC = os.path.join(ROOT, 'src/main/java')
M = json.load(open(os.path.join(WORK, 'model.json')))
LOG = open(os.path.join(WORK, 'gen.log'), 'w')
JKW = set('abstract assert boolean break byte case catch char class const continue default do double else enum extends final finally float for goto if implements import instanceof int interface long native new package private protected public return short static strictfp super switch synchronized this throw throws transient try void volatile while true false null'.split())

def valid(n):
    return re.match(r'^[A-Za-z_][A-Za-z0-9_]*$', n) and n not in JKW

def esc(s):
    s = s.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')
    s = s.replace('\\', '\\\\').replace("'", "\\'").replace('"', '\\"')
    if s[:1] in ('@', '?'): s = '\\' + s
    return s

def write(path, text):
    p = os.path.join(RES, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'w').write(text)

def hue(name):
    return int(hashlib.md5(name.encode()).hexdigest()[:6], 16) / 0xffffff

def rgb(h, l, s):
    r, g, b = colorsys.hls_to_rgb(h, l, s)
    return int(r * 255), int(g * 255), int(b * 255)

def hexc(c, a=255):
    return '#%02X%02X%02X%02X' % (a, c[0], c[1], c[2])

# ---------------------------------------------------------------- PNG
def png(path, c, size=16):
    raw = b''.join(b'\x00' + bytes(c) * size for _ in range(size))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    p = os.path.join(RES, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'wb').write(data)

STATE_SUFFIX = {'pressed': 0.30, 'highlighted': 0.30, 'selected': 0.35, 'checked': 0.35, 'press': 0.30,
                'default': 0.70, 'normal': 0.70, 'unchecked': 0.70, 'disabled': 0.85, 'disable': 0.85}

def art_colour(name):
    toks = name.split('_')
    state = next((t for t in reversed(toks) if t in STATE_SUFFIX), None)
    base = '_'.join(t for t in toks if t not in STATE_SUFFIX and t not in ('an',))
    h = hue(base)
    if state:
        return rgb(h, STATE_SUFFIX[state], 0.75)
    if re.search(r'(^|_)(bg|background|backgound)(_|$)', name):
        return rgb(h, 0.88, 0.5)
    return rgb(h, 0.5, 0.7)

# ---------------------------------------------------------------- gather names
refs = M['refs']; namerefs = M['namerefs']
def names(t):
    s = set(refs.get(t, {}))
    if t == 'id': s |= set(refs.get('ViewIds', {}))
    return s

drawables = set(names('drawable')) | {n for n in namerefs.get('drawable', {}) if valid(n)}
mipmaps = set(names('mipmap')) | {n for n in namerefs.get('mipmap', {}) if valid(n)}
colors = set(names('color')) | {n for n in namerefs.get('color', {}) if valid(n)}
dimens = set(names('dimen')) | {n for n in namerefs.get('dimen', {}) if valid(n) and n != 'status_bar_height'}
strings = set(names('string')) | {n for n in namerefs.get('string', {}) if valid(n)}
strarrays = {n for n in namerefs.get('strarray', {}) if valid(n)}
intarrays = {n for n in namerefs.get('intarray', {}) if valid(n)}
typedarrays = {n for n in namerefs.get('typedarray', {}) if valid(n)}
anims = names('anim'); styles = names('style'); layouts = names('layout'); ids = names('id')
extra = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'extra.json'))) if os.path.exists(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'extra.json')) else {}
for k, v in extra.items():
    {'drawable': drawables, 'string': strings, 'color': colors, 'layout': layouts, 'id': ids, 'dimen': dimens,
     'mipmap': mipmaps}[k].update(v)

# ---------------------------------------------------------------- drawables
ddir_lines = []
value_drawables = []
for n in sorted(drawables):
    c = art_colour(n)
    if n != n.lower():
        value_drawables.append('    <drawable name="%s">%s</drawable>\n' % (n, hexc(c)))
        continue
    if re.match(r'^(select|selector)_', n) or re.search(r'_(selector|select)$', n):
        h = hue(n)
        pressed, normal, checked = n + '_st_pressed', n + '_st_normal', n + '_st_checked'
        png('drawable/%s.png' % pressed, rgb(h, 0.30, 0.8))
        png('drawable/%s.png' % checked, rgb(h, 0.45, 0.9))
        png('drawable/%s.png' % normal, rgb(h, 0.72, 0.6))
        write('drawable/%s.xml' % n, '<?xml version="1.0" encoding="utf-8"?>\n'
              '<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
              '    <item android:state_pressed="true" android:drawable="@drawable/%s" />\n'
              '    <item android:state_checked="true" android:drawable="@drawable/%s" />\n'
              '    <item android:state_selected="true" android:drawable="@drawable/%s" />\n'
              '    <item android:drawable="@drawable/%s" />\n'
              '</selector>\n' % (pressed, checked, checked, normal))
    elif re.match(r'^anim_|_anim_|^alexa_anim|_switch$|loading', n) or n in M.get('anim_drawables', ()):
        h = hue(n)
        png('drawable/%s_frame1.png' % n, rgb(h, 0.35, 0.8))
        png('drawable/%s_frame2.png' % n, rgb(h, 0.65, 0.8))
        write('drawable/%s.xml' % n, '<?xml version="1.0" encoding="utf-8"?>\n'
              '<animation-list xmlns:android="http://schemas.android.com/apk/res/android" android:oneshot="false">\n'
              '    <item android:drawable="@drawable/%s_frame1" android:duration="300" />\n'
              '    <item android:drawable="@drawable/%s_frame2" android:duration="300" />\n'
              '</animation-list>\n' % (n, n))
    elif re.search(r'(^|_)(bg|background|backgound)(_|$)', n) and not re.search(r'_(\d+|an)$', n):
        write('drawable/%s.xml' % n, '<?xml version="1.0" encoding="utf-8"?>\n'
              '<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="rectangle">\n'
              '    <solid android:color="%s" />\n'
              '</shape>\n' % hexc(c))
    else:
        png('drawable/%s.png' % n, c)
for n in sorted(mipmaps):
    png('mipmap/%s.png' % n, art_colour(n))

# ---------------------------------------------------------------- colours
NAMED = {'black': '#FF000000', 'white': '#FFFFFFFF', 'gray': '#FF888888', 'transparent': '#00000000',
         'translucent': '#80000000', 'blue': '#FF1E87F6', 'cyan': '#FF00BCD4', 'yellow': '#FFFFD600',
         'dark_gray': '#FF444444', 'gray_light': '#FFCCCCCC', 'color_transgray': '#80888888',
         'color_transwhite': '#80FFFFFF', 'percent_40_white': '#66FFFFFF'}
def colour_value(n):
    if n in NAMED: return NAMED[n]
    m = re.search(r'(?:^|_)(\d{2})_([0-9A-Fa-f]{6})$', n)
    if m: return '#%02X%s' % (round(int(m.group(1)) * 255 / 100), m.group(2).upper())
    m = re.search(r'(?:^|_)([0-9A-Fa-f]{8}|[0-9A-Fa-f]{6})(?:_|$)', n)
    if m and re.search(r'\d', m.group(1)):
        v = m.group(1).upper()
        return '#' + (v if len(v) == 8 else 'FF' + v)
    h = hue(n)
    if re.search(r'bg|background', n): return hexc(rgb(h, 0.90, 0.4))
    if re.search(r'gray|grey|sperator|divider', n): return hexc(rgb(h, 0.6, 0.05))
    if re.search(r'title|text|txt|fg|hint|color', n): return hexc(rgb(h, 0.25, 0.6))
    return hexc(rgb(h, 0.45, 0.7))
out = ['<?xml version="1.0" encoding="utf-8"?>\n<resources>\n']
for n in sorted(colors):
    out.append('    <color name="%s">%s</color>\n' % (n, colour_value(n)))
out.append('</resources>\n')
write('values/colors.xml', ''.join(out))
if value_drawables:
    write('values/drawables.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(value_drawables) + '</resources>\n')

# ---------------------------------------------------------------- dimens
out = ['<?xml version="1.0" encoding="utf-8"?>\n<resources>\n']
FIXED = {'edgeMargin': '16dp', 'itemSpacing': '8dp', 'margin_x3': '24dp'}
for n in sorted(dimens):
    m = re.search(r'(\d+)$', n)
    if n in FIXED: v = FIXED[n]
    elif n.startswith('font_') and m: v = m.group(1) + 'sp'
    elif m: v = m.group(1) + 'dp'
    else: v = '8dp'
    out.append('    <dimen name="%s">%s</dimen>\n' % (n, v))
out.append('</resources>\n')
write('values/dimens.xml', ''.join(out))

# ---------------------------------------------------------------- strings
PREFIX_COUNT = collections.Counter(n.split('_')[0] for n in strings if '_' in n)
CONTR = ('t', 's', 'll', 're', 've', 'd', 'm')
def text_of(key, nfmt):
    toks = key.split('_')
    i = 0
    if len(toks) > 2 and '_'.join(toks[:2]) in ('Sound_Cloud', 'new_tidal'):
        i = 2
    elif len(toks) > 1 and toks[0] and (PREFIX_COUNT[toks[0]] >= 3 and toks[0] != 'Please' or
                                       re.match(r'^[a-z0-9]+$', toks[0]) and any(t[:1].isupper() for t in toks[1:])):
        i = 1
    body = '_'.join(toks[i:]) if i < len(toks) else key
    body = body.replace('myicon', '\0')
    # runs of 3+ underscores inside are placeholders when the code formats the string
    parts = re.split(r'(_{3,})', body)
    # " %s " reads "__s_" in a key: a placeholder too where the code formats more than the runs take
    spare = nfmt - sum(1 for p in parts if re.match(r'^_{3,}$', p))
    text = ''; k = 0
    for p in parts:
        if re.match(r'^_{3,}$', p) and k < nfmt:
            k += 1
            text += ' \1%d ' % k
        else:
            while spare > 0 and re.search(r'(?:__|^_)s(?=_|$)', p):
                spare -= 1; k += 1
                p = re.sub(r'(?:__|^_)s(?=_|$)', ' \1%d ' % k, p, count=1)
            p = re.sub(r'(?<=[A-Za-z])__(?=(?:s|t|ll|re|ve|d|m)(?:_|$))', "'", p)
            p = re.sub(r'(?<=[A-Za-z0-9])__(?=[A-Z])', '. ', p)
            p = re.sub(r'(?<=[A-Za-z0-9])__(?=[a-z0-9])', ', ', p)
            text += p.replace('_', ' ')
    text = re.sub(r'\b([A-Za-z]+) (t|s|ll|re|ve|d|m)\b', lambda m: m.group(1) + "'" + m.group(2) if m.group(1).lower() not in ('a', 'i', 'an') or m.group(2) in ('m', 'll', 've', 'd') else m.group(0), text)
    text = re.sub(r'\s+', ' ', text).strip()
    if '\0' in text:
        text = text.replace('\0', '\1%d' % (k + 1)); k += 1
    while k < nfmt:
        k += 1; text += ' \1%d' % k
    text = text or key
    e = esc(text)
    if k == 1:
        e = e.replace('\1' + '1', '%s')
    else:
        e = re.sub('\1(\\d+)', lambda m: '%' + m.group(1) + '$s', e)
    return e
SECRET = re.compile(r'(_key|_secret|secrety_key|client_id|appid|app_id|_token)$')
fmt = M['fmtargs']
out = ['<?xml version="1.0" encoding="utf-8"?>\n<resources>\n']
for n in sorted(strings):
    if n == 'app_name': continue
    if SECRET.search(n):
        out.append('    <string name="%s"></string>\n' % n); continue
    v = text_of(n, fmt.get(n, 0))
    out.append('    <string name="%s">%s</string>\n' % (n, v))
out.append('</resources>\n')
write('values/strings_code.xml', ''.join(out))
out = ['<?xml version="1.0" encoding="utf-8"?>\n<resources>\n']
SONG_OPTIONS = ['Delete', 'Share', 'Download', 'Favorite', 'Add to playlist', 'Next play', 'Artist', 'Album', 'Unfavorite', 'Preset']
ARRAYS = {
    # "icon:nameKey:status:type", read by DlgDevSettingOptions.parseOptionItem
    'devicemanage_devicehome_setting_audiopro': [
        'devicemanage_devicehome_001:devicelist_Rename:1:rename',
        'devicemanage_devicehome_002:devicelist_Speaker_Info:1:speaker_info',
        'icon_wlan_config:devicelist_Wi_Fi_Status:1:WiFi_Status',
        'devicemanage_devicehome_012:devicelist_Wi_Fi_Strength:1:wifi_strength',
        'devicemanage_devicehome_010:devicelist_Placement_EQ:1:EQ_Placement',
        'icon_setting_audio_input:devicelist_Audio_output:1:Audio_output',
        'icon_setting_audio_input:devicelist_SPDIF:1:SPDIF_STREAMING',
        'devicemanage_devicehome_003:devicelist_Preset_Content:1:preset_content',
        'devicemanage_devicehome_004:devicelist_Alarm_Clock:1:alarm_clock',
        'devicemanage_devicehome_009:devicelist_Sleep_Timer:1:sleep_timer',
        'devicemanage_devicehome_010:devicelist_EQ:1:eq_setting',
        'devicemanage_devicehome_010:devicelist_EQ:1:eq_setting_new',
        'devicemanage_devicehome_011:devicelist_Device_Reboot:1:reboot',
        # the rows the click switch opens that no code adds; setStandbyModeStatus and setAlexaSettingsStatus set theirs
        'icon_setting_audio_input:NewDeviceList_Audio_input:1:Audio_input',
        'devicemanage_devicehome_009:Volume Limit:1:Volume_Limit',
        'devicemanage_devicehome_010:Line-Out Level:1:Line_Out_Level',
        'icon_setting_sub_audio:NewDeviceList_Subwoofer:1:SUbWOOFER',
        'setting_line_out_level_icon:devicelist_Audio_Settings:1:Audio_setting',
        'devicemanage_devicehome_013:NewDeviceList_Override_volume_buttons:1:device_status_ovrride_volume_buttons',
        'devicemanage_devicehome_standbymode:NewDeviceList_Standby_mode:1:standby_mode',
        'devicemanage_devicehome_012:Chromecast built-in:1:chromecast_built_in',
        'icon_alexa_setting:Amazon Alexa:1:amazon_alexa_settings',
        'devicemanage_devicehome_002:UPnP test:1:TEST_UPNP',
        'devicemanage_devicehome_011:Reboot test:1:device_reboot_test',
        'devicemanage_devicehome_011:On/off test:1:device_onoffline_test',
        'devicemanage_devicehome_eqsync:devicelist_Sync_Audio:1:Sync_audio'],
    # six entries: the first is skipped, the next five label the sleep timer's range bar (minutes)
    'devicemanage_devicehome_shutdown': ['Off', '15', '30', '45', '60', '90'],
    # Sunday first: day index i reads entry i + 1, Sunday wraps to entry 0
    'alarm_Rate_Weeks': ['Sun', 'Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat'],
    'song_options': SONG_OPTIONS, 'jalsalin_song_options_array': SONG_OPTIONS,
    'deezer_song_options_array': SONG_OPTIONS, 'torraria_song_options_array': SONG_OPTIONS,
    'devicemanage_devicerename_list_002': ['Living Room', 'Kitchen', 'Bedroom', 'Office', 'Dining Room', 'Bathroom'],
    'devicemanage_devicerename_list_002_audiopro': ['Living Room', 'Kitchen', 'Bedroom', 'Office', 'Dining Room', 'Bathroom'],
    'list_setting': ['Speaker Info', 'Network', 'About'],
    # paired by index with varo_speaker_img_array and varo_speaker_selectmode_array
    'varo_speaker_array': ['Speaker 1', 'Speaker 2', 'Speaker 3'],
    # paired by index with zolo_speaker_img_array (drawable names)
    'zolo_speaker_name_array': ['Speaker 1', 'Speaker 2', 'Speaker 3'],
    'zolo_speaker_img_array': ['zolo_speaker_img_array_1', 'zolo_speaker_img_array_2', 'zolo_speaker_img_array_3'],
    'compatible_speaker_name': ['Speaker'],
}
for n in sorted(strarrays):
    out.append('    <string-array name="%s">\n' % n)
    items = ARRAYS.get(n) or ['%s %d' % (text_of(n, 0), j) for j in range(1, 4)]
    for it in items:
        out.append('        <item>%s</item>\n' % esc(it))
    out.append('    </string-array>\n')
    if n == 'zolo_speaker_img_array':
        for j, it in enumerate(items): png('drawable/%s.png' % it, rgb(hue(n) + j * 0.2, 0.5, 0.7))
for n in sorted(intarrays):
    out.append('    <integer-array name="%s">\n        <item>0</item>\n        <item>1</item>\n        <item>2</item>\n    </integer-array>\n' % n)
for n in sorted(typedarrays):
    out.append('    <array name="%s">\n        <item>@drawable/%s_1</item>\n        <item>@drawable/%s_2</item>\n        <item>@drawable/%s_3</item>\n    </array>\n' % (n, n, n, n))
    for j in range(1, 4): png('drawable/%s_%d.png' % (n, j), rgb(hue(n) + j * 0.2, 0.5, 0.7))
out.append('</resources>\n')
write('values/arrays.xml', ''.join(out))

# ---------------------------------------------------------------- anims
def anim_xml(n):
    if 'alpha' in n or 'fade' in n or n == 'fragment_enter':
        return '<alpha xmlns:android="http://schemas.android.com/apk/res/android" android:duration="300" android:fromAlpha="0.0" android:toAlpha="1.0" />\n'
    inn = n.endswith('_in') or 'enter' in n
    d = 'x'
    if re.search(r'left', n): frm, to = ('-100%', '0') if inn else ('0', '-100%')
    elif re.search(r'right', n): frm, to = ('100%', '0') if inn else ('0', '100%')
    elif re.search(r'top', n): d = 'y'; frm, to = ('-100%', '0') if inn else ('0', '-100%')
    else: d = 'y'; frm, to = ('100%', '0') if inn else ('0', '100%')
    if re.search(r'push_left|frag_anim_left|frag_left', n): frm, to = ('100%', '0') if inn else ('0', '-100%')
    if re.search(r'push_right|frag_anim_right', n): frm, to = ('-100%', '0') if inn else ('0', '100%')
    if re.search(r'up_in', n): d = 'y'; frm, to = '100%', '0'
    if re.search(r'down_out', n): d = 'y'; frm, to = '0', '100%'
    D = d.upper()
    return ('<translate xmlns:android="http://schemas.android.com/apk/res/android" android:duration="300" '
            'android:from%sDelta="%s" android:to%sDelta="%s" />\n' % (D, frm, D, to))
for n in sorted(anims):
    write('anim/%s.xml' % n, '<?xml version="1.0" encoding="utf-8"?>\n' + anim_xml(n))

# ---------------------------------------------------------------- styles
STYLE = {
    'CustomDialog': ('@android:style/Theme.Dialog', [('android:windowNoTitle', 'true'), ('android:windowBackground', '@android:color/transparent'), ('android:windowIsFloating', 'true'), ('android:backgroundDimEnabled', 'true')]),
    'CustomDialog_CanClose': ('@style/CustomDialog', [('android:windowCloseOnTouchOutside', 'true')]),
    'dialog_tran': ('@style/CustomDialog', [('android:backgroundDimEnabled', 'false')]),
    'ActionSheetDialogStyle': ('@style/CustomDialog', [('android:windowAnimationStyle', '@style/dlg_favorite_anim_style')]),
    'ActionOperateGroupDialogStyle': ('@style/CustomDialog', [('android:windowAnimationStyle', '@style/dlg_favorite_anim_style')]),
    'ActionTimeDialogStyle': ('@style/CustomDialog', [('android:windowAnimationStyle', '@style/dlg_favorite_anim_style')]),
    'ShareDialog': ('@style/CustomDialog', [('android:windowAnimationStyle', '@style/dlg_favorite_anim_style')]),
    'BottomSheetDialog': ('@style/Theme.MaterialComponents.Light.BottomSheetDialog', []),
    'dlg_favorite_anim_style': ('@android:style/Animation.Dialog', [('android:windowEnterAnimation', '@anim/dlg_bottom_in'), ('android:windowExitAnimation', '@anim/dlg_bottom_out')]),
    'pull_down_menu_style': ('@android:style/Animation.Dialog', [('android:windowEnterAnimation', '@anim/slide_up_in'), ('android:windowExitAnimation', '@anim/slide_down_out')]),
}
out = ['<?xml version="1.0" encoding="utf-8"?>\n<resources>\n']
for n in sorted(styles):
    if n == 'AppTheme': continue
    par, items = STYLE.get(n, ('@android:style/Theme.Dialog', []))
    out.append('    <style name="%s" parent="%s">\n' % (n, par))
    for a, v in items: out.append('        <item name="%s">%s</item>\n' % (a, v))
    out.append('    </style>\n')
out.append('</resources>\n')
write('values/styles_code.xml', ''.join(out))
# ---------------------------------------------------------------- ids the code writes as numbers
# Each constant `int x = 21xxxxxxxx` in the project's id holder classes is pinned in public.xml. The type byte
# follows the original table (06 color, 07 dimen, 08 drawable, 0a id, 0d layout, 0e mipmap, 11 string, 12 style).
# Where the code uses the number, HAND names the resource it means; the others are named after their holder.
HAND = {0x7f0803e8: 'ic_item_bookmark_u', 0x7f080aef: 'sourcemanage_spotify_connect_icon',
        0x7f111fa1: 'ixsavex_app_id', 0x7f111fa2: 'ixsavex_app_secret'}
TYPES = {0x06: 'color', 0x07: 'dimen', 0x08: 'drawable', 0x0a: 'id', 0x0d: 'layout', 0x0e: 'mipmap', 0x11: 'string', 0x12: 'style'}
def snake(n):
    return re.sub(r'(?<=[a-z0-9])(?=[A-Z])', '_', n).lower()
GENERIC = re.compile(r'^(resId(Lower|Upper)[A-Z]\d?|firstId|secondId)$')
consts = collections.defaultdict(list)
for dp, dn, fn in os.walk(SRC):
    for f in fn:
        if not f.endswith('.java'): continue
        t = open(os.path.join(dp, f), errors='replace').read()
        cls = os.path.relpath(os.path.join(dp, f), SRC)[:-5].replace('/', '.')
        for m in re.finditer(r'\b(\w+)\s*=\s*(21\d{8})\s*;', t):
            consts[int(m.group(2))].append((cls, m.group(1)))
        # an id written into a string (an img tag's src that an image getter parses)
        for m in re.finditer(r'["\'](21\d{8})["\']', t):
            consts[int(m.group(1))].append((cls, 'literal'))
pins = []
pinned_values = collections.defaultdict(list)
for v in sorted(consts):
    ty = TYPES.get((v >> 16) & 0xff)
    if not ty: continue
    users = sorted(consts[v], key=lambda cf: (bool(GENERIC.match(cf[1])), cf))
    if v in HAND:
        name = HAND[v]
    else:
        cls, fld = users[0]
        name = snake(cls.split('.')[-1]) + '_' + snake(fld)
        pinned_values[ty].append(name)
    pins.append((ty, name, v, ', '.join('%s.%s' % cf for cf in sorted(consts[v]))))
out = ['<?xml version="1.0" encoding="utf-8"?>\n<resources>\n',
       '    <!-- ids the code writes as numbers (the holder constants in the comments) -->\n']
for ty, name, v, who in pins:
    out.append('    <!-- %s -->\n    <public type="%s" name="%s" id="0x%08x" />\n' % (who, ty, name, v))
out.append('</resources>\n')
write('values/public.xml', ''.join(out))
out = ['<?xml version="1.0" encoding="utf-8"?>\n<resources>\n']
for ty in sorted(pinned_values):
    for n in pinned_values[ty]:
        if ty == 'color': out.append('    <color name="%s">%s</color>\n' % (n, hexc(art_colour(n))))
        elif ty == 'dimen': out.append('    <dimen name="%s">8dp</dimen>\n' % n)
        elif ty == 'id': out.append('    <item type="id" name="%s" />\n' % n)
        elif ty == 'string': out.append('    <string name="%s">%s</string>\n' % (n, esc(n.replace('_', ' '))))
        elif ty == 'style': out.append('    <style name="%s" parent="@style/CustomDialog" />\n' % n)
        elif ty == 'drawable': png('drawable/%s.png' % n, art_colour(n))
        elif ty == 'mipmap': png('mipmap/%s.png' % n, art_colour(n))
        elif ty == 'layout': write('layout/%s.xml' % n, '<?xml version="1.0" encoding="utf-8"?>\n<FrameLayout xmlns:android="http://schemas.android.com/apk/res/android"\n    android:layout_width="match_parent"\n    android:layout_height="match_parent" />\n')
out.append('</resources>\n')
write('values/pinned.xml', ''.join(out))
print('pinned', len(pins))
print('drawables', len(drawables), 'mipmaps', len(mipmaps), 'colors', len(colors), 'strings', len(strings), 'anims', len(anims), 'styles', len(styles))
