#!/usr/bin/env python3
"""Lists layout faults that leave views unseen on a phone (run from the repository root; argument: layout files,
default all of src/main/res/layout):
  orientation  a LinearLayout of two or more views with no orientation (they fall off the side)
  fills        a view that fills its LinearLayout's direction (match_parent) ahead of others (they get 0 px)
  stacked      three or more views with no place of their own in a frame, relative or constraint layout"""
import glob, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
APP = '{http://schemas.android.com/apk/res-auto}'
LINEAR = ('LinearLayout', 'RadioGroup', 'TableRow')
STACK = ('FrameLayout', 'RelativeLayout', 'ConstraintLayout', 'CardView', 'ScrollView')
PLACE = ('layout_gravity', 'layout_below', 'layout_above', 'layout_toRightOf', 'layout_toLeftOf', 'layout_toEndOf',
         'layout_toStartOf', 'layout_alignParentTop', 'layout_alignParentBottom', 'layout_alignParentLeft',
         'layout_alignParentRight', 'layout_alignParentStart', 'layout_alignParentEnd', 'layout_centerInParent',
         'layout_centerVertical', 'layout_centerHorizontal', 'layout_alignTop', 'layout_alignBottom',
         'layout_alignLeft', 'layout_alignRight', 'layout_marginTop', 'layout_marginBottom', 'layout_marginLeft',
         'layout_marginStart', 'layout_marginRight', 'layout_marginEnd', 'layout_alignBaseline')


def name(e):
    return e.tag.split('.')[-1]


def hidden(e):
    return e.get(A + 'visibility') in ('gone', 'invisible')


def placed(e):
    return any(e.get(A + p) for p in PLACE) or any(k.startswith(APP + 'layout_constraint') for k in e.attrib)


def faults(path):
    out = []
    for p in ET.parse(path).iter():
        kids = [c for c in p if not c.tag.startswith('{') and c.tag not in ('requestFocus', 'include', 'merge')]
        shown = [c for c in kids if not hidden(c)]
        n = name(p)
        if n in LINEAR or (n.endswith('LinearLayout') and '.' in p.tag):
            vertical = p.get(A + 'orientation') == 'vertical' or (n == 'RadioGroup' and not p.get(A + 'orientation'))
            if len(shown) >= 2 and not p.get(A + 'orientation') and n != 'RadioGroup':
                out.append(('orientation', p))
            size = A + ('layout_height' if vertical else 'layout_width')
            for i, c in enumerate(shown[:-1]):
                if c.get(size) in ('match_parent', 'fill_parent') and not c.get(A + 'layout_weight'):
                    out.append(('fills', c))
        elif n in STACK and n != 'ScrollView':
            if sum(1 for c in shown if not placed(c)) >= 3:
                out.append(('stacked', p))
    return out


if __name__ == '__main__':
    files = sys.argv[1:] or sorted(glob.glob('src/main/res/layout/*.xml'))
    total = 0
    for f in files:
        for kind, e in faults(f):
            total += 1
            print('%s\t%s\t%s %s' % (f.split('/')[-1], kind, name(e), e.get(A + 'id') or ''))
    print('faults: %d' % total, file=sys.stderr)
