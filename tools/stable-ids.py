#!/usr/bin/env python3
"""Writes aapt2 --stable-ids lines for every resource named in the hand-written R.java files of the
first commit (their numbers are final: javac inlines them), plus tools/raw-ids.txt (raw numeric ids
used in the code).  Usage: stable-ids.py ROOT OUT PACKAGE"""
import os, re, sys

root, out, pkg = sys.argv[1:4]
cls = re.compile(r'class\s+(\w+)\s*\{')
field = re.compile(r'static\s+final\s+int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;')
ids = {}
for d, _, files in os.walk(os.path.join(root, 'src/main/java')):
    if 'R.java' not in files:
        continue
    kind = None
    for line in open(os.path.join(d, 'R.java'), encoding='utf-8'):
        m = cls.search(line)
        if m:
            kind = m.group(1)
            continue
        m = field.search(line)
        if m and kind and kind != 'styleable':
            name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
            ids[f'{pkg}:{kind}/{name}'] = int(m.group(2), 0)
raw = os.path.join(root, 'tools/raw-ids.txt')
if os.path.exists(raw):
    for line in open(raw):
        if '=' in line and not line.startswith('#'):
            k, v = line.split('=')
            ids[k.strip().replace('com.torvitor.gardaza:', pkg + ':')] = int(v.strip(), 0)
with open(out, 'w') as f:
    for k, v in sorted(ids.items(), key=lambda kv: kv[1]):
        f.write(f'{k} = 0x{v:08x}\n')
print(f'stable-ids: {len(ids)} pinned')
