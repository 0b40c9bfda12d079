#!/usr/bin/env python3
"""Writes the R-shaped resource classes that the code reads its ids from under other names
(AppResources, CameraResourceIds, ModuleResources, ModularEmbellishR): each is the app's R
with its inner classes under the names that the code uses. Run after aapt, into its -J folder."""
import os, re, sys

gen = sys.argv[1]
ALIASES = {  # class -> packages
    'AppResources': ['com.renvozo.app', 'com.renvozo.common', 'com.renvozo.framework', 'com.renvozo.netlib',
                     'com.renvozo.res', 'com.renvozo.resource', 'com.renvozo.resources'],
    'CameraResourceIds': ['com.renvozo.app.meitucamera'],
    'ModuleResources': ['com.renvozo.meitupic.modularmaterialcenter'],
    'ModularEmbellishR': ['com.renvozo.meitupic.modularembellish'],
}
# inner class name used by the code -> R's inner class
INNER = {'Anim': 'anim', 'AnimRes': 'anim', 'Id': 'id', 'IdRes': 'id', 'Layout': 'layout', 'LayoutRes': 'layout',
         'StringRes': 'string', 'Strings': 'string', 'Style': 'style', 'Styleable': 'styleable',
         'ColorRes': 'color', 'DimenRes': 'dimen', 'DrawableIds': 'drawable'}

src = open(os.path.join(gen, 'com/mt/mtxx/mtxx/R.java')).read()
body = src[src.index('public final class R {') + len('public final class R {'):src.rindex('}')]
blocks = {m.group(1): m.group(0) for m in re.finditer(
    r'    public static final class (\w+) \{.*?\n    \};?\n', body, re.S)}
for cls, pkgs in ALIASES.items():
    inner = list(blocks.values())
    for alias, target in INNER.items():
        if target in blocks:
            inner.append(blocks[target].replace('class ' + target + ' {', 'class ' + alias + ' {', 1))
    for pkg in pkgs:
        d = os.path.join(gen, pkg.replace('.', '/'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, cls + '.java'), 'w') as f:
            f.write('package %s;\n\npublic final class %s {\n%s}\n' % (pkg, cls, ''.join(inner)))
