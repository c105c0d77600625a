#!/usr/bin/env python3
"""Writes res/values/public.xml: an <item type="id"> for every id the layouts name, and a
<public> entry pinning every resource that res/ defines to its value in the committed R.java.
Run from the project's root (the build runs it before aapt)."""
import os, re, sys

R = 'src/main/java/com/telsarel/DalianFishing/R.java'
OUT = 'res/values/public.xml'
ids, kind = {}, None
for line in open(R, encoding='utf-8'):
    m = re.search(r'class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'int (\w+)=(0x[0-9a-f]+);', line)
    if m:
        ids[(kind, m.group(1))] = m.group(2)

VALUES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
          'string-array': 'array', 'array': 'array', 'integer-array': 'array'}
defined, named_ids = set(), set()
for folder in sorted(os.listdir('res')):
    for name in sorted(os.listdir(os.path.join('res', folder))):
        path = os.path.join('res', folder, name)
        text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
        if folder.startswith('values'):
            if path == OUT:
                continue
            for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*?)/?>', text):
                m = re.search(r'name="(\w+)"', attrs)
                t = re.search(r'type="(\w+)"', attrs) if tag == 'item' else None
                if m and (tag in VALUES or t):
                    defined.add((VALUES.get(tag) or t.group(1), m.group(1)))
        else:
            defined.add((folder.split('-')[0], name.split('.')[0]))
            named_ids.update(re.findall(r'@\+id/(\w+)', text))
defined.update(('id', n) for n in named_ids)

missing = sorted(k for k in defined if k not in ids)
if missing:
    sys.exit('not in R.java: %s' % missing)
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools/public.py -->', '<resources>']
lines += ['    <item type="id" name="%s"/>' % n for n in sorted(named_ids)]
lines += ['    <public type="%s" name="%s" id="%s"/>' % (t, n, ids[(t, n)]) for t, n in sorted(defined)]
lines.append('</resources>')
text = '\n'.join(lines) + '\n'
if not os.path.exists(OUT) or open(OUT, encoding='utf-8').read() != text:
    open(OUT, 'w', encoding='utf-8').write(text)
