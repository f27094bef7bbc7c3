#!/usr/bin/env python3
"""Keeps res/ and the kept R.java in step: every resource res/ defines is pinned in
res/values/public.xml to its value in R.java; one that R.java lacks gets the next free id of
its type there; every @+id of a layout is declared in res/values/ids.xml.
Run from the project root after adding resources: python3 tools/pin_resources.py"""
import os, re, glob
import xml.etree.ElementTree as ET

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/talrivex/magnifier/R.java'
TYPE_IDS = {'attr': 1, 'drawable': 2, 'mipmap': 3, 'layout': 4, 'anim': 5, 'dimen': 6, 'style': 7,
            'array': 8, 'string': 9, 'color': 10, 'id': 11}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'attr': 'attr',
              'bool': 'bool', 'integer': 'integer', 'plurals': 'plurals'}

def defined():
    found = {}
    ids = set()
    for d in sorted(os.listdir(RES)):
        kind = d.split('-')[0]
        for f in sorted(glob.glob(os.path.join(RES, d, '*'))):
            name = os.path.basename(f).split('.')[0]
            if kind == 'values':
                if os.path.basename(f) == 'public.xml':
                    continue
                for el in ET.parse(f).getroot().iter():
                    t = el.tag
                    if t == 'item' and el.get('type') == 'id':
                        found.setdefault('id', set()).add(el.get('name'))
                    elif t in VALUE_TAGS and el.get('name') and not el.get('name').startswith('android:'):
                        found.setdefault(VALUE_TAGS[t], set()).add(el.get('name'))
            else:
                found.setdefault(kind, set()).add(name)
                if kind == 'layout':
                    ids.update(re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()))
    return found, ids

def main():
    found, layout_ids = defined()
    declared = found.get('id', set())
    missing_ids = sorted(layout_ids - declared)
    if missing_ids:
        path = os.path.join(RES, 'values', 'ids.xml')
        body = open(path, encoding='utf-8').read() if os.path.exists(path) else \
            '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n</resources>\n'
        add = ''.join('    <item name="%s" type="id" />\n' % i for i in missing_ids)
        body = body.replace('</resources>', add + '</resources>')
        open(path, 'w', encoding='utf-8').write(body)
        found.setdefault('id', set()).update(missing_ids)

    src = open(R_JAVA, encoding='utf-8').read()
    values = {}
    for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', src, re.S):
        if m.group(1) == 'styleable':
            continue
        values[m.group(1)] = {n: int(v, 0) for n, v in
                              re.findall(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', m.group(2))}
    for kind in sorted(found):
        if kind not in TYPE_IDS:
            raise SystemExit('no type id for %s' % kind)
        have = values.setdefault(kind, {})
        new = sorted(set(n.replace('.', '_') for n in found[kind]) - set(have))
        if not new:
            continue
        base = 0x7f000000 | TYPE_IDS[kind] << 16
        used = set(have.values())
        nxt = base
        lines = ''
        for n in new:
            while nxt in used:
                nxt += 1
            have[n] = nxt
            used.add(nxt)
            lines += '        public static final int %s = 0x%08x;\n' % (n, nxt)
        m = re.search(r'public static final class %s \{\n' % kind, src)
        if m:
            src = src[:m.end()] + lines + src[m.end():]
        else:
            src = src.rstrip()[:-1] + '\n    public static final class %s {\n%s    }\n}\n' % (kind, lines)
    open(R_JAVA, 'w', encoding='utf-8').write(src)

    out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools/pin_resources.py: each resource at its id in R.java -->', '<resources>']
    for kind in sorted(found):
        for n in sorted(found[kind]):
            out.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, n, values[kind][n.replace('.', '_')]))
    out.append('</resources>')
    open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(out) + '\n')

if __name__ == '__main__':
    main()
