#!/usr/bin/env python3
"""Generates the app's Android resources (src/main/res) and the kotlinx.android.synthetic
properties from what the com.torvitor.gardaza sources reference.

Scans the sources for R.<type>.<name> references and for the views that ButterKnife
_ViewBinding classes, data-binding classes, @BindView fields, findViewById calls, view holders
and kotlinx.android.synthetic uses look up, and writes one plain layout per R.layout name with
those views (typed as they are looked up), plus values/*.xml, shape drawables, anims and the
buymedicine navigation graph. PNG and raw placeholder files are not written here.
Run from the repo root: python3 tools/gen_res.py
What the sources leave open is settled by the tables below (RAW_IDS, CLASS_LAYOUT, FILE_LAYOUT,
LAYOUT_EXTRA, MISSING_BINDINGS, LAYOUT_ROOT, SYNTH_TYPES, STRINGS).
"""
import os
import re
import sys
from collections import OrderedDict, defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
SCAN_DIRS = ['com/torvitor/gardaza', 'com/alibaba']
# Files outside gardaza that reach resources through com.torvitor.lifecommon.R
LIFECOMMON_USERS = ['com/torvitor/common/view/ShareWindow.kt']

# The raw numeric ids in the code, named after the view they stand for in its layout.
RAW_IDS = {
    2131296582: 'button',                      # SmsCodeActivity: field 'button'
    2131296882: 'disease_taglayout',           # PatientSetMedicineHistoryActivity: medicineTaglayout
    2131296912: 'doctor_position',             # RemoteOldOrderDetailActivity: tvDoctorPosition
    2131297002: 'et_opinion',                  # RemoteOldOrderDetailActivity: etOpinion
    2131297385: 'linearLayout8',               # RemoteOldOrderDetailActivity: linearLayout8
    2131297387: 'linearLayout_coupon',         # RemoteOldOrderDetailActivity: linearLayoutCoupon
    2131297388: 'linearLayout_coupon_detail',  # RemoteOldOrderDetailActivity: linearLayoutCouponDetail
    2131297701: 'mShowFailedLl',               # EegDataCollectActivity: the failure panel
    2131298507: 'patient_sex',                 # InquiryPatientInfoFragment1: clickSex
    2131298604: 'processTipTv',                # BindOldControllerActivity2: tip hidden outside binding
    2131299376: 'tv_doctor_name',              # RemoteOldOrderDetailActivity: tvDoctorName
}

# ---------------------------------------------------------------- source model

def strip_comments(s):
    """Blanks out comments (keeping offsets); string and char literals are kept."""
    out = list(s)
    i, n = 0, len(s)
    while i < n:
        c = s[i]
        if s.startswith('//', i):
            j = s.find('\n', i)
            j = n if j < 0 else j
            for k in range(i, j):
                out[k] = ' '
            i = j
        elif s.startswith('/*', i):
            j = s.find('*/', i + 2)
            j = n if j < 0 else j + 2
            for k in range(i, j):
                if out[k] != '\n':
                    out[k] = ' '
            i = j
        elif s.startswith('"""', i):
            j = s.find('"""', i + 3)
            i = n if j < 0 else j + 3
        elif c == '"' or c == "'":
            j = i + 1
            while j < n and s[j] != c and s[j] != '\n':
                j += 2 if s[j] == '\\' else 1
            i = j + 1
        else:
            i += 1
    return ''.join(out)


def blank_strings(s):
    """Blanks string contents (Kotlin templates included) so braces inside strings don't count."""
    out = list(s)
    n = len(s)
    i = 0
    stack = []  # ('str', quote) or ('tpl', depth)
    while i < n:
        c = s[i]
        top = stack[-1] if stack else None
        if top and top[0] == 'str':
            q = top[1]
            if s.startswith(q, i):
                stack.pop()
                i += len(q)
                continue
            if c == '\\' and q != '"""':
                out[i] = ' '
                if i + 1 < n and s[i + 1] != '\n':
                    out[i + 1] = ' '
                i += 2
                continue
            if c == '\n' and q != '"""':
                stack.pop()
                i += 1
                continue
            if s.startswith('${', i) and q != "'":
                out[i] = out[i + 1] = ' '
                stack.append(['tpl', 0])
                i += 2
                continue
            out[i] = ' ' if c != '\n' else c
            i += 1
            continue
        # code (top level or inside a template)
        if s.startswith('"""', i):
            stack.append(('str', '"""'))
            i += 3
        elif c == '"' or c == "'":
            stack.append(('str', c))
            i += 1
        elif top and top[0] == 'tpl' and c == '{':
            top[1] += 1
            out[i] = ' '
            i += 1
        elif top and top[0] == 'tpl' and c == '}':
            if top[1] == 0:
                stack.pop()
            else:
                top[1] -= 1
            out[i] = ' '
            i += 1
        else:
            if top and top[0] == 'tpl':
                out[i] = ' ' if c not in '\n' else c
            i += 1
    return ''.join(out)


class Block:
    __slots__ = ('start', 'end', 'header', 'kind', 'name', 'parent', 'header_start')


CLASS_RE = re.compile(r'\b(?:class|interface|object)\s+(\w+)')
ANON_RE = re.compile(r'(?:\bnew\s+([\w.]+)\s*(?:<[^{;]*>)?\s*\([^;{]*\)\s*$)|(?:\bobject\s*:\s*([\w.]+))')


class Src:
    def __init__(self, path):
        self.path = path
        self.rel = os.path.relpath(path, JAVA)
        self.raw = open(path, encoding='utf-8', errors='replace').read()
        self.text = strip_comments(self.raw)
        self.code = blank_strings(self.text)
        self.kt = path.endswith('.kt')
        m = re.search(r'^\s*package\s+([\w.]+)', self.text, re.M)
        self.pkg = m.group(1) if m else ''
        self.imports = {}
        for m in re.finditer(r'^\s*import\s+([\w.]+)(?:\s+as\s+(\w+))?', self.text, re.M):
            full = m.group(1)
            self.imports[m.group(2) or full.split('.')[-1]] = full
        self.star_imports = re.findall(r'^\s*import\s+([\w.]+)\.\*', self.text, re.M)
        self.blocks = []
        stack = []
        last_boundary = 0
        code = self.code
        for i, c in enumerate(code):
            if c == '{':
                b = Block()
                b.start = i
                b.end = len(code)
                hs = max(code.rfind(';', 0, i), code.rfind('{', 0, i), code.rfind('}', 0, i)) + 1
                b.header = code[hs:i]
                b.parent = stack[-1] if stack else None
                m = CLASS_RE.search(b.header)
                am = ANON_RE.search(b.header.strip())
                if m and not re.search(r'\bfun\b', b.header[:m.start()]):
                    b.kind, b.name = 'class', m.group(1)
                elif am:
                    b.kind, b.name = 'anon', (am.group(1) or am.group(2)).split('.')[-1]
                else:
                    b.kind, b.name = 'func', None
                b.header_start = hs
                stack.append(b)
                self.blocks.append(b)
            elif c == '}':
                if stack:
                    stack.pop().end = i
        self.layout_refs = [(m.start(), m.group(1)) for m in
                            re.finditer(r'\bR\.layout\.(\w+)', self.code)]

    def enclosing(self, pos):
        res = [b for b in self.blocks if b.start < pos < b.end]
        res.sort(key=lambda b: b.start, reverse=True)
        return res

    def in_nested_class(self, pos, block):
        for b in self.enclosing(pos):
            if b is block:
                return False
            if b.kind in ('class', 'anon'):
                return True
        return False

    def class_block(self, name):
        for b in self.blocks:
            if b.kind == 'class' and b.name == name:
                return b
        return None


# ---------------------------------------------------------------- view types

ANDROID_VIEW = {  # simple name -> parent simple name
    'View': None, 'ViewGroup': 'View', 'TextView': 'View', 'EditText': 'TextView',
    'AutoCompleteTextView': 'EditText', 'Button': 'TextView', 'CompoundButton': 'Button',
    'CheckBox': 'CompoundButton', 'RadioButton': 'CompoundButton', 'Switch': 'CompoundButton',
    'ToggleButton': 'CompoundButton', 'CheckedTextView': 'TextView', 'Chronometer': 'TextView',
    'ImageView': 'View', 'ImageButton': 'ImageView', 'ProgressBar': 'View',
    'SeekBar': 'ProgressBar', 'RatingBar': 'ProgressBar', 'LinearLayout': 'ViewGroup',
    'RadioGroup': 'LinearLayout', 'FrameLayout': 'ViewGroup', 'RelativeLayout': 'ViewGroup',
    'ScrollView': 'FrameLayout', 'HorizontalScrollView': 'FrameLayout', 'ListView': 'ViewGroup',
    'GridView': 'ViewGroup', 'WebView': 'ViewGroup', 'VideoView': 'View',
    'SurfaceView': 'View', 'TextureView': 'View', 'ViewStub': 'View', 'Space': 'View',
    'TableLayout': 'LinearLayout', 'GridLayout': 'ViewGroup', 'Spinner': 'ViewGroup',
    'NumberPicker': 'LinearLayout', 'ViewFlipper': 'FrameLayout', 'TextSwitcher': 'FrameLayout',
    'DatePicker': 'FrameLayout', 'TimePicker': 'FrameLayout', 'CalendarView': 'FrameLayout',
    'ExpandableListView': 'ListView',
}
ANDROID_PKG = {'WebView': 'android.webkit', 'View': 'android.view', 'ViewGroup': 'android.view',
               'SurfaceView': 'android.view', 'TextureView': 'android.view',
               'ViewStub': 'android.view'}
KNOWN_FQN = {  # common library views by simple name
    'RecyclerView': 'androidx.recyclerview.widget.RecyclerView',
    'ConstraintLayout': 'androidx.constraintlayout.widget.ConstraintLayout',
    'Toolbar': 'androidx.appcompat.widget.Toolbar',
    'ViewPager': 'androidx.viewpager.widget.ViewPager',
    'ViewPager2': 'androidx.viewpager2.widget.ViewPager2',
    'CardView': 'androidx.cardview.widget.CardView',
    'NestedScrollView': 'androidx.core.widget.NestedScrollView',
    'TabLayout': 'com.google.android.material.tabs.TabLayout',
    'SwipeRefreshLayout': 'androidx.swiperefreshlayout.widget.SwipeRefreshLayout',
    'AppBarLayout': 'com.google.android.material.appbar.AppBarLayout',
    'CoordinatorLayout': 'androidx.coordinatorlayout.widget.CoordinatorLayout',
    'DrawerLayout': 'androidx.drawerlayout.widget.DrawerLayout',
    'SmartRefreshLayout': 'com.scwang.smartrefresh.layout.SmartRefreshLayout',
    'ShadowLayout': 'com.lihang.ShadowLayout',
    'SwitchCompat': 'androidx.appcompat.widget.SwitchCompat',
    'AppCompatTextView': 'androidx.appcompat.widget.AppCompatTextView',
    'AppCompatImageView': 'androidx.appcompat.widget.AppCompatImageView',
    'AppCompatEditText': 'androidx.appcompat.widget.AppCompatEditText',
    'AppCompatButton': 'androidx.appcompat.widget.AppCompatButton',
    'AppCompatCheckBox': 'androidx.appcompat.widget.AppCompatCheckBox',
    'Group': 'androidx.constraintlayout.widget.Group',
    'Guideline': 'androidx.constraintlayout.widget.Guideline',
    'FlexboxLayout': 'com.google.android.flexbox.FlexboxLayout',
    'FloatingActionButton': 'com.google.android.material.floatingactionbutton.FloatingActionButton',
    'BottomNavigationView': 'com.google.android.material.bottomnavigation.BottomNavigationView',
    'CollapsingToolbarLayout': 'com.google.android.material.appbar.CollapsingToolbarLayout',
    'FragmentContainerView': 'androidx.fragment.app.FragmentContainerView',
}
LIB_PARENT = {
    'androidx.recyclerview.widget.RecyclerView': 'ViewGroup',
    'androidx.constraintlayout.widget.ConstraintLayout': 'ViewGroup',
    'androidx.appcompat.widget.Toolbar': 'ViewGroup',
    'androidx.viewpager.widget.ViewPager': 'ViewGroup',
    'androidx.viewpager2.widget.ViewPager2': 'ViewGroup',
    'androidx.cardview.widget.CardView': 'FrameLayout',
    'androidx.core.widget.NestedScrollView': 'FrameLayout',
    'com.google.android.material.tabs.TabLayout': 'HorizontalScrollView',
    'androidx.appcompat.widget.SwitchCompat': 'CompoundButton',
    'androidx.appcompat.widget.AppCompatTextView': 'TextView',
    'androidx.appcompat.widget.AppCompatImageView': 'ImageView',
    'androidx.appcompat.widget.AppCompatEditText': 'EditText',
    'androidx.appcompat.widget.AppCompatButton': 'Button',
    'androidx.appcompat.widget.AppCompatCheckBox': 'CheckBox',
    'com.google.android.material.button.MaterialButton': 'androidx.appcompat.widget.AppCompatButton',
    'com.google.android.material.textfield.TextInputEditText': 'androidx.appcompat.widget.AppCompatEditText',
    'com.google.android.material.textfield.TextInputLayout': 'LinearLayout',
    'com.google.android.material.imageview.ShapeableImageView': 'androidx.appcompat.widget.AppCompatImageView',
    'com.scwang.smartrefresh.layout.SmartRefreshLayout': 'ViewGroup',
    'com.scwang.smartrefresh.layout.api.RefreshLayout': 'ViewGroup',
    'xyz.doikki.videoplayer.player.VideoView': 'FrameLayout',
    'com.lihang.ShadowLayout': 'FrameLayout',
    'com.google.android.flexbox.FlexboxLayout': 'ViewGroup',
}
GROUPS = {'ViewGroup', 'LinearLayout', 'RadioGroup', 'FrameLayout', 'RelativeLayout',
          'ScrollView', 'HorizontalScrollView', 'TableLayout', 'GridLayout'}

SRC_BY_CLASS = {}   # simple class name -> [Src]
SRC_BY_FQN = {}


def norm_type(t, src):
    """Resolves a type name as written in src to a simple android name or an FQN."""
    if not t:
        return 'View'
    t = re.sub(r'<.*', '', t).strip().rstrip('?!')
    if t.startswith('android.widget.') or t.startswith('android.view.') or \
            t.startswith('android.webkit.'):
        t = t.split('.')[-1]
        return t
    if t in ANDROID_VIEW:
        imp = src.imports.get(t) if src else None
        if imp is None or imp.startswith('android.'):
            return t
        return imp
    if '.' in t and t[0].islower():
        return t
    first = t.split('.')[0]
    if src and first in src.imports:
        base = src.imports[first]
        return base + t[len(first):]
    if t in KNOWN_FQN:
        return KNOWN_FQN[t]
    if src:
        for sp in src.star_imports:
            cand = sp + '.' + t
            if cand in SRC_BY_FQN:
                return cand
        cand = src.pkg + '.' + t
        if cand in SRC_BY_FQN:
            return cand
        # an inner class of a class in this file
        if src.class_block(first):
            outer = [b for b in src.blocks if b.kind == 'class']
            top = outer[0].name if outer else first
            if top != first:
                return src.pkg + '.' + top + '.' + t
            return src.pkg + '.' + t
        for sp in src.star_imports:
            if sp.startswith('android.widget') or sp.startswith('android.view'):
                return t
        return src.pkg + '.' + t
    return t


def ancestors(t):
    res = []
    while t:
        res.append(t)
        if t in ANDROID_VIEW:
            t = ANDROID_VIEW[t]
        elif t in LIB_PARENT:
            t = LIB_PARENT[t]
        else:
            t = CUSTOM_PARENT.get(t)
    return res


CUSTOM_PARENT = {}  # FQN of project view classes -> resolved superclass


def is_group(t):
    a = ancestors(t)
    if any(x in GROUPS for x in a) or t in LIB_PARENT and LIB_PARENT[t] in GROUPS:
        return True
    last = a[-1] if a else t
    return '.' in last and re.search(r'(Layout|Group|Container|ScrollView|CardView)$', last) is not None


def merge_type(a, b):
    """The more specific of two types, or None when they disagree."""
    if a == b or b == 'View':
        return a
    if a == 'View':
        return b
    if a in ancestors(b):
        return b
    if b in ancestors(a):
        return a
    return None


# ---------------------------------------------------------------- collect

def load_sources():
    srcs = []
    for d in SCAN_DIRS:
        for dp, dn, fn in os.walk(os.path.join(JAVA, d)):
            for f in sorted(fn):
                if f.endswith('.java') or f.endswith('.kt'):
                    srcs.append(Src(os.path.join(dp, f)))
    extra = [Src(os.path.join(JAVA, p)) for p in LIFECOMMON_USERS]
    return srcs, extra


def index_classes(all_srcs):
    for s in all_srcs:
        for b in s.blocks:
            if b.kind == 'class':
                SRC_BY_CLASS.setdefault(b.name, []).append(s)
        base = os.path.basename(s.path).rsplit('.', 1)[0]
        SRC_BY_FQN[s.pkg + '.' + base] = s
    for s in all_srcs:
        for b in s.blocks:
            if b.kind == 'class' and b.parent is None:
                sup = superclass_of(s, b)
                if sup:
                    CUSTOM_PARENT[s.pkg + '.' + b.name] = norm_type(sup, s)


def superclass_of(src, block):
    h = block.header
    if src.kt:
        m = re.search(r'\)\s*:\s*([\w.]+)|\bclass\s+\w+\s*(?:<[^>]*>)?\s*:\s*([\w.]+)', h)
        if m:
            return m.group(1) or m.group(2)
    else:
        m = re.search(r'\bextends\s+([\w.]+)', h)
        if m:
            return m.group(1)
    return None


REF_RE = re.compile(r'(?<![\w.])((?:[a-z]\w*\.)*)R\.(\w+)\.(\w+)')


def collect_refs(srcs, extra):
    refs = defaultdict(OrderedDict)  # type -> name -> [src rel]
    for s in srcs:
        for m in REF_RE.finditer(s.code):
            if m.group(1) == 'android.':
                continue
            refs[m.group(2)].setdefault(m.group(3), []).append(s.rel)
        for m in re.finditer(r'\b(21\d{8})\b', s.code):
            v = int(m.group(1))
            if v in RAW_IDS:
                refs['id'].setdefault(RAW_IDS[v], []).append(s.rel)
    for s in extra:
        for m in re.finditer(r'\bcom\.torvitor\.lifecommon\.R\.(\w+)\.(\w+)', s.code):
            refs[m.group(1)].setdefault(m.group(2), []).append(s.rel)
        if 'import com.torvitor.lifecommon.R' in s.code:
            for m in REF_RE.finditer(s.code):
                if m.group(1) == '':
                    refs[m.group(2)].setdefault(m.group(3), []).append(s.rel)
    return refs


def id_at(src, pos_text):
    m = re.match(r'\s*(?:(?:[a-z]\w*\.)*R\.id\.(\w+)|(21\d{8}))', pos_text)
    if not m:
        return None
    return m.group(1) or RAW_IDS.get(int(m.group(2)))


LAYOUT_HINT = re.compile(r'getLayoutId|layoutId|setContentView|contentView|getLayoutRes|'
                         r'layoutRes|onCreateView|getContentViewId|getLayout\b|inflate|'
                         r'super\(|\bthis\(')


def class_main_layout(src, block):
    cands = [(p, l) for p, l in src.layout_refs
             if block.start < p < block.end and not src.in_nested_class(p, block)]
    hdr = [(p, l) for p, l in src.layout_refs if block.header_start <= p < block.start]
    if hdr:
        return hdr[-1][1]
    if not cands:
        return None
    for p, l in cands:
        line_start = src.code.rfind('\n', 0, p)
        ctx = src.code[max(0, line_start - 200):p]
        fb = [b for b in src.enclosing(p) if b.kind == 'func']
        fhead = fb[-1].header if fb else ''
        if re.search(r'getLayoutId|layoutId|setContentView|getLayoutRes|getContentViewId',
                     src.code[line_start:p] + fhead):
            return l
    for p, l in cands:
        fb = [b for b in src.enclosing(p) if b.kind == 'func']
        if fb and re.search(r'onCreateView|onCreate\b|init\b|constructor', fb[-1].header):
            return l
    return cands[0][1]


def ctor_call_layout(src_list, name):
    """Layout inflated just before `Name(` is constructed (view holders)."""
    pat = re.compile(r'(?:\bnew\s+|(?<![\w.]))' + re.escape(name) + r'\s*\(')
    for s in src_list:
        for m in pat.finditer(s.code):
            depth, j = 1, m.end()
            while j < len(s.code) and depth:
                depth += {'(': 1, ')': -1}.get(s.code[j], 0)
                j += 1
            inside = [(p, l) for p, l in s.layout_refs if m.end() <= p < j]
            if inside:
                return inside[0][1]
            fb = [b for b in s.enclosing(m.start()) if b.kind != 'class']
            lo = fb[-1].start if fb else 0
            prev = [(p, l) for p, l in s.layout_refs if lo < p < m.start()]
            if prev:
                return prev[-1][1]
    return None


def layout_for_class(src, block, seen=None):
    seen = seen or set()
    if block is None or (src.rel, block.start) in seen:
        return None
    seen.add((src.rel, block.start))
    l = class_main_layout(src, block)
    if l:
        return l
    if block.name:
        l = ctor_call_layout([src] + [x for x in SRC_BY_CLASS.get(block.name, []) if x is not src]
                             + PKG_SRCS.get(src.pkg, []), block.name)
        if l:
            return l
    return None


def in_class_header(src, p):
    return any(b.kind in ('class', 'anon') and b.header_start <= p < b.start for b in src.blocks)


def layout_at(src, pos, unqualified=False):
    if os.path.basename(src.path) in FILE_LAYOUT:
        return FILE_LAYOUT[os.path.basename(src.path)]
    encl = src.enclosing(pos)
    for b in encl:
        if b.kind != 'func':
            continue
        for bind, getter in GROUP_GETTERS:
            if re.search(r'\b' + bind + r'\b', b.header):
                cls = [c for c in encl if c.kind in ('class', 'anon')]
                lo, hi = (cls[0].start, cls[0].end) if cls else (0, len(src.code))
                for p, l in src.layout_refs:
                    if lo < p < hi:
                        ctx = src.code[max(lo, p - 300):p]
                        last = ctx.rfind(getter)
                        if last >= 0 and not re.search(r'\bfun\b|\b(?:public|protected|private)\b',
                                                       ctx[last + len(getter):]):
                            return l
    for b in encl:
        if unqualified and b.kind == 'anon':
            continue   # findViewById() inside an anonymous adapter or callback is the outer one's
        hdr = [(p, l) for p, l in src.layout_refs if b.header_start <= p < b.start]
        if hdr and b.kind in ('class', 'anon'):
            return hdr[-1][1]
        if b.kind in ('class', 'anon'):
            l = layout_for_class(src, b)
            if l:
                return l
        else:
            prev = [(p, l) for p, l in src.layout_refs if b.start < p < pos
                    and not src.in_nested_class(p, b) and not in_class_header(src, p)]
            if prev:
                return prev[-1][1]
    return None


PKG_SRCS = defaultdict(list)

# View-holder binders and the getter that names their layout (grouped and base adapters).
GROUP_GETTERS = [('onBindChildViewHolder', 'getChildLayout'), ('onBindHeaderViewHolder', 'getHeaderLayout'),
                 ('onBindFooterViewHolder', 'getFooterLayout'), ('buildAdapterView', 'getAdapterLayout')]

# Classes that the code starts or binds but no file holds: the layout they show.
CLASS_LAYOUT = {
    'InquiryFormPreviewFragment': 'activity_inquiry_form_detail',   # as VideoFormPreviewFragment
    'VideoPatientInfo3Fragment': 'activity_inquiry_patient_info_2',  # as InquiryPatientInfoFragment3
}
# Files that look views up in another class's layout.
FILE_LAYOUT = {
    'InitCountDownTimeListener.kt': 'activity_eeg_data_collect',
    'CheckCanStartCollectResultHandler.kt': 'activity_eeg_data_collect',
    'CheckCanStartCollectTestResultHandler.kt': 'activity_eeg_data_collect',
    'CouponListLoadCallback.kt': 'common_recycler_view',
}


class Layouts:
    def __init__(self):
        self.views = defaultdict(OrderedDict)   # layout -> id -> type
        self.prio = defaultdict(dict)
        self.root = {}
        self.databinding = {}                    # layout -> {'includes': [(field, layout)]}
        self.conflicts = []
        self.order = defaultdict(dict)
        self.attrs = defaultdict(dict)           # layout -> id -> {attr: value}
        self.parent = defaultdict(dict)          # layout -> id -> parent id

    def add(self, layout, vid, typ, prio, where):
        if not layout or not vid:
            return
        d = self.views[layout]
        if vid not in d:
            d[vid] = typ
            self.prio[layout][vid] = prio
            return
        old = d[vid]
        m = merge_type(old, typ)
        if m is None:
            if prio < self.prio[layout][vid]:
                self.conflicts.append((layout, vid, old, typ, where, 'took new'))
                d[vid] = typ
                self.prio[layout][vid] = prio
            else:
                self.conflicts.append((layout, vid, old, typ, where, 'kept old'))
        else:
            d[vid] = m
            self.prio[layout][vid] = min(prio, self.prio[layout][vid])


L = Layouts()


def add_parent(layout, vid, par):
    lst = L.parent[layout].setdefault(vid, [])
    if par not in lst:
        lst.append(par)
UNASSIGNED = []


def scan_butterknife(srcs):
    for s in srcs:
        if not s.path.endswith('_ViewBinding.java'):
            continue
        m = re.search(r'private\s+([\w.]+)\s+target\s*;', s.code)
        if not m:
            continue
        tname = m.group(1).split('.')[-1]
        tsrc = None
        cands = SRC_BY_CLASS.get(tname, [])
        for c in cands:
            if c.pkg == s.pkg:
                tsrc = c
        tsrc = tsrc or (cands[0] if cands else None)
        layout = CLASS_LAYOUT.get(tname)
        if not layout and tsrc:
            layout = layout_for_class(tsrc, tsrc.class_block(tname))
            # a base class binding its parent's frame (BaseSupportToolbarFragment)
            cur, cb = tsrc, tsrc.class_block(tname)
            while not layout and cb:
                sup = superclass_of(cur, cb)
                nxt = [c for c in SRC_BY_CLASS.get((sup or '').split('.')[-1], [])]
                if not nxt:
                    break
                cur = nxt[0]
                cb = cur.class_block(sup.split('.')[-1])
                layout = class_main_layout(cur, cb) if cb else None
        for mm in re.finditer(r'Utils\.(findRequiredViewAsType|findOptionalViewAsType|castView|'
                              r'findRequiredView|findOptionalView)\(\s*\w+\s*,', s.code):
            vid = id_at(s, s.code[mm.end():])
            if not vid:
                continue
            call_end = s.code.find(';', mm.end())
            tm = re.search(r'([\w.]+)\.class\s*\)', s.code[mm.end():call_end])
            typ = norm_type(tm.group(1), s) if tm else 'View'
            if layout:
                L.add(layout, vid, typ, 1, s.rel)
            else:
                UNASSIGNED.append((s.rel, vid, typ))


def scan_bindview(srcs):
    for s in srcs:
        if s.path.endswith('_ViewBinding.java'):
            continue
        if '@BindView' not in s.code:
            continue
        for m in re.finditer(r'@BindViews\(\s*\{([^}]*)\}\s*\)\s*(?:(?:public|private|protected|final)\s+)*'
                             r'(?:List<([\w.]+)>|([\w.]+)\[\])', s.code):
            cls = [b for b in s.enclosing(m.start()) if b.kind == 'class']
            layout = layout_for_class(s, cls[0]) if cls else None
            typ = norm_type(m.group(2) or m.group(3), s)
            for vm in re.finditer(r'R\.id\.(\w+)|(21\d{8})', m.group(1)):
                vid = vm.group(1) or RAW_IDS.get(int(vm.group(2)))
                if layout and vid:
                    L.add(layout, vid, typ, 2, s.rel)
        for m in re.finditer(r'@BindView\(\s*((?:[\w.]+\.)?R\.id\.\w+|\d+)\s*\)\s*'
                             r'(?:(?:public|private|protected|final)\s+)*([\w.<>]+)\s+\w+', s.code):
            vid = id_at(s, m.group(1))
            cls = [b for b in s.enclosing(m.start()) if b.kind == 'class']
            if not cls:
                continue
            cb = cls[0]
            layout = layout_for_class(s, cb)
            typ = norm_type(m.group(2), s)
            if layout:
                L.add(layout, vid, typ, 2, s.rel)
            else:
                UNASSIGNED.append((s.rel, vid, typ))


def scan_leftover_ids(srcs, placed_ids):
    """Ids a class clicks, compares or lists (@OnClick, case, when, listOf) that no lookup placed:
    they stand for views of the layout the class shows."""
    for s in srcs:
        if s.path.endswith('_ViewBinding.java') or '/databinding/' in s.rel:
            continue
        for m in re.finditer(r'(?<![\w.])(?:[a-z]\w*\.)*R\.id\.(\w+)|\b(21\d{8})\b', s.code):
            vid = m.group(1) or RAW_IDS.get(int(m.group(2)))
            if not vid or vid.startswith('action_'):
                continue
            ctx = s.code[max(0, m.start() - 60):m.start()]
            after = s.code[m.end():m.end() + 6]
            container = re.search(r'\b(loadRootFragment|loadMultipleRootFragment|replaceFragment|addFragment)\s*\(\s*$', ctx)
            handled = container or re.search(r'(\bcase\s+|==\s*|@OnClick\(\s*\{?[^)]*|(?:listOf|arrayOf|intArrayOf)\([^)]*)$', ctx) \
                or re.match(r'\s*(->|,\s*R\.id)', after)
            if vid in placed_ids and not handled:
                continue
            if vid in L.views.get('activity_base', {}):
                continue   # the title bar of the base frame
            layout = layout_at(s, m.start())
            if layout and (vid not in placed_ids or vid not in L.views.get(layout, {})):
                L.add(layout, vid, 'FrameLayout' if container else 'View', 6, s.rel)


def decl_type(src, name, pos):
    """Declared type of a variable or field called name, as written in src."""
    if src.kt:
        for m in re.finditer(r'\b(?:val|var)\s+' + re.escape(name) + r'\s*:\s*([\w.]+)', src.code):
            return m.group(1)
        for m in re.finditer(r'\b(?:val|var)\s+' + re.escape(name) +
                             r'\s*(?:by\s+lazy\s*\{\s*)?=\s*(?:\w+\.)?findViewById<([\w.]+)>', src.code):
            return m.group(1)
    else:
        best = None
        for m in re.finditer(r'([A-Z][\w.]*(?:<[^;()=]*>)?)\s+' + re.escape(name) + r'\s*[;=,)]',
                             src.code):
            if m.group(1) in ('return', 'new'):
                continue
            best = m.group(1)
            if m.start() < pos:
                pass
        return best
    return None


METHOD_TYPES = {
    'setText': 'TextView', 'setTextColor': 'TextView', 'setHint': 'TextView',
    'setImageResource': 'ImageView', 'setImageBitmap': 'ImageView',
    'setImageDrawable': 'ImageView', 'setChecked': 'CompoundButton',
    'setProgress': 'ProgressBar', 'setMax': 'ProgressBar', 'setRating': 'RatingBar',
}


ALL_IDS = set()


def lookup_parent(s, pos):
    """The id of the view that a lookup at pos searches within, if the code shows one."""
    before = s.code[max(0, pos - 160):pos]
    m = re.search(r'R\.id\.(\w+)\s*\)\s*(?:as\s+\w+\s*\)?)?\s*[?!]*\.\s*$', before)
    if m:
        return m.group(1)
    m = re.search(r'\b(\w+)\s*[?!]*\.\s*$', before)
    if m and m.group(1) not in ('itemView', 'view', 'rootView', 'holder', 'helper', 'this', 'it',
                                'convertView', 'contentView', 'mView', 'root', 'dialog',
                                'window', 'activity', 'decorView', 'mRootView', 'layout',
                                'popupView', 'inflate', 'v', 'parent', 'requireView'):
        am = re.search(r'\b' + re.escape(m.group(1)) +
                       r'\s*(?::\s*[\w.?]+\s*)?=\s*[^;\n]*?findViewById\w*(?:<[\w.]+>)?\(\s*(?:[\w.]+\.)?R\.id\.(\w+)',
                       s.code)
        if am:
            return am.group(1)
        am = re.search(r'\b' + re.escape(m.group(1)) + r'\s*=\s*([a-z]\w*)[ \t]*$', s.code, re.M)
        if am and am.group(1) in ALL_IDS:
            return am.group(1)
    for b in s.enclosing(pos):
        hm = re.search(r'R\.id\.(\w+)\s*\)\s*[?!]*\.\s*(?:run|apply)\s*$', b.header)
        if hm:
            return hm.group(1)
        if b.kind in ('class', 'anon'):
            break
    return None


def scan_lookups(srcs):
    pat = re.compile(r'(?:\b(findViewById|getView|getViewOrNull|findViewById<[\w.]+>|'
                     r'getView<[\w.]+>|getViewOrNull<[\w.]+>|requireViewById|get<[\w.]+>|'
                     r'(?<=holder\.)get|(?<=helper\.)get)\s*\(|<[\w.]+>\s*get\s*\()')
    for s in srcs:
        if s.path.endswith('_ViewBinding.java') or s.rel.startswith('com/torvitor/gardaza/databinding'):
            continue
        for m in pat.finditer(s.code):
            vid = id_at(s, s.code[m.end():])
            if not vid:
                continue
            typ = None
            g = re.match(r'\w*<([\w.]+)>', m.group(1) or m.group(0))
            if g:
                typ = g.group(1)
            close = s.code.find(')', m.end())
            after = s.code[close + 1:close + 40]
            am = re.match(r'\s*as\??\s+([\w.]+)', after)
            if not typ and am:
                typ = am.group(1)
            line_start = s.code.rfind('\n', 0, m.start())
            before = s.code[line_start:m.start()]
            if not typ:
                cm = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*(?:\w+\s*\.\s*)*$', before)
                if cm:
                    typ = cm.group(1)
            if not typ:
                dm = re.search(r'(?:\b(?:val|var)\s+\w+\s*:\s*([\w.]+)\??|([A-Z][\w.]*)\s+\w+)\s*='
                               r'\s*(?:\(?[\w.]*\)?\s*\.\s*)*$', before)
                if dm:
                    typ = dm.group(1) or dm.group(2)
            if not typ:
                am2 = re.search(r'(?:this\.)?(\w+)\s*=\s*(?:[\w.()]*\.)?$', before)
                if am2:
                    typ = decl_type(s, am2.group(1), m.start())
            typ = norm_type(typ, s) if typ else 'View'
            unq = (m.group(1) or '').startswith('findViewById') and not re.search(r'\.\s*$', s.code[max(0, m.start() - 3):m.start()])
            layout = layout_at(s, m.start(), unq)
            if layout:
                L.add(layout, vid, typ, 3, s.rel)
                par = lookup_parent(s, m.start())
                if par and par != vid:
                    add_parent(layout, vid, par)
            else:
                UNASSIGNED.append((s.rel, vid, typ))
        # view-holder helpers: setText(R.id.x, ...) and the like
        for m in re.finditer(r'\.\s*(\w+)\s*\(\s*((?:[\w.]+\.)?R\.id\.\w+)\s*,', s.code):
            meth = m.group(1)
            vid = id_at(s, m.group(2))
            if meth in ('replace', 'add'):
                typ = 'FrameLayout'
            elif meth in METHOD_TYPES:
                typ = METHOD_TYPES[meth]
            elif meth.startswith('set') or meth.startswith('add') or meth in ('getView',):
                typ = 'View'
            else:
                continue
            layout = layout_at(s, m.start())
            if layout:
                L.add(layout, vid, typ, 4, s.rel)
        for m in re.finditer(r'\b(addChildClickViewIds|addOnClickListener|addChildLongClickViewIds|'
                             r'setGone|setVisible|setOnClickListener|getView)\s*\(\s*'
                             r'((?:(?:[\w.]+\.)?R\.id\.\w+\s*,?\s*)+)\)', s.code):
            for vm in re.finditer(r'R\.id\.(\w+)', m.group(2)):
                layout = layout_at(s, m.start())
                if layout:
                    L.add(layout, vm.group(1), 'View', 4, s.rel)


def scan_roots_and_args(srcs):
    for s in srcs:
        for m in re.finditer(r'\(\s*([A-Z]\w*)\s*\)\s*[\w.()]*?\binflate\(\s*(?:[\w.]+\.)?R\.layout\.(\w+)', s.code):
            L.root[m.group(2)] = norm_type(m.group(1), s)
        for m in re.finditer(r'\binflate\(\s*(?:[\w.]+\.)?R\.layout\.(\w+)[^()]*(?:\([^()]*\)[^()]*)*\)\s*as\??\s+([A-Z][\w.]*)', s.code):
            L.root[m.group(1)] = norm_type(m.group(2), s)
        for m in re.finditer(r'AbstractWheelTextAdapter\(\s*\w+\s*,\s*(?:[\w.]+\.)?R\.layout\.(\w+)\s*\)', s.code):
            L.root[m.group(1)] = 'TextView'
        for m in re.finditer(r'\(\s*(?:[\w.]+\.)?R\.layout\.(\w+)\s*,((?:\s*(?:[\w.]+\.)?R\.id\.\w+\s*,?)+)\)', s.code):
            for vm in re.finditer(r'R\.id\.(\w+)', m.group(2)):
                L.add(m.group(1), vm.group(1), 'View', 4, s.rel)
    for layout, views in LAYOUT_EXTRA.items():
        for vid, t in views.items():
            L.add(layout, vid, t, 4, 'LAYOUT_EXTRA')
    for layout, incs in MISSING_BINDINGS.items():
        L.databinding.setdefault(layout, {'includes': list(incs)})


# Views of included layouts whose binding classes are missing, as their users look them up.
LAYOUT_EXTRA = {
    'include_toolbar': {'leftBtn': 'ImageView', 'titleView': 'TextView'},
    'item_buy_medicine': {'priceTv': 'TextView', 'prescriptionTv': 'TextView', 'stockTv': 'TextView',
                          'addCartImg': 'TextView',
                          'plusMinusView': 'com.torvitor.gardaza.view.PlusMinusView'},
    'fragment_shopping_cart': {'recyclerView': 'androidx.recyclerview.widget.RecyclerView',
                               'totalPriceTv': 'TextView', 'tv2': 'TextView'},
    'fragment_medicine_list_search': {'searchBar': 'com.torvitor.gardaza.view.searchbar.SearchBar'},
}
# Data-binding layouts whose binding classes are still to be written: field -> included layout.
MISSING_BINDINGS = {
    'include_toolbar': [], 'item_buy_medicine': [], 'fragment_shopping_cart': [],
    'fragment_medicine_list_search': [('toolbar', 'include_toolbar')],
}


def scan_viewbindings(vb_srcs, shared):
    """The module's generated ViewBinding classes, for the layouts the app shares with it."""
    by_cls = {}
    for s in vb_srcs:
        m = re.search(r'\bclass\s+(\w+)\s+implements\s+ViewBinding', s.code)
        if m:
            by_cls[m.group(1)] = s

    def views_of(cls, seen=()):
        s = by_cls.get(cls)
        if not s or cls in seen:
            return None, None, []
        lm = re.search(r'R\.layout\.(\w+)', s.code)
        rm = re.search(r'private\s+final\s+([\w.]+)\s+rootView\s*;', s.code)
        out = []
        for m in re.finditer(r'id\s*=\s*(?:[\w.]+\.)?R\.id\.(\w+)\s*;\s*([\w.]+)\s+(\w+)\s*=\s*'
                             r'ViewBindings\.findChildViewById\(\s*rootView\s*,\s*id\s*\)', s.code):
            out.append((m.group(1), norm_type(m.group(2), s), None))
        for m in re.finditer(r'id\s*=\s*(?:[\w.]+\.)?R\.id\.(\w+)\s*;\s*View\s+(\w+)\s*=\s*'
                             r'ViewBindings\.findChildViewById\(\s*rootView\s*,\s*id\s*\)\s*;[^;]*?'
                             r'(\w+Binding)\s+\w+\s*=\s*\w+Binding\.bind\(', s.code, re.S):
            _, rt, kids = views_of(m.group(3), seen + (cls,))
            out = [o for o in out if o[0] != m.group(1)]
            out.append((m.group(1), rt or 'LinearLayout', kids))
        return (lm.group(1) if lm else None), (norm_type(rm.group(1), s) if rm else None), out

    for cls in by_cls:
        layout, root, views = views_of(cls)
        if layout not in shared:
            continue
        if root and layout not in L.root:
            L.root[layout] = root
        def add(vs, parent):
            for vid, t, kids in vs:
                L.add(layout, vid, t, 1, by_cls[cls].rel)
                if parent:
                    add_parent(layout, vid, parent)
                if kids:
                    add(kids, vid)
        add(views, None)


def scan_databinding(srcs):
    by_name = {os.path.basename(s.path)[:-5]: s for s in srcs
               if s.rel.startswith('com/torvitor/gardaza/databinding/')}
    for name, s in by_name.items():
        if name.endswith('Impl'):
            continue
        lm = re.search(r'R\.layout\.(\w+)', s.code)
        if not lm:
            continue
        layout = lm.group(1)
        fields = re.findall(r'public\s+final\s+([\w.]+)\s+(\w+)\s*;', s.code)
        cm = re.search(r'protected\s+' + name + r'\s*\(\s*Object\s+\w+\s*,\s*View\s+\w+\s*,\s*int\s+\w+\s*,([^)]*)\)', s.code)
        if cm:   # the constructor's parameter order is the order the implementation passes them in
            fields = re.findall(r'([\w.]+)\s+(\w+)\s*(?:,|$)', cm.group(1).strip())
        info = {'includes': []}
        L.databinding[layout] = info
        impl = by_name.get(name + 'Impl')
        ids = {}
        if impl:
            for m in re.finditer(r'sViewsWithIds\.put\(\s*(?:[\w.]+\.)?R\.id\.(\w+)\s*,\s*(\d+)\)', impl.code):
                ids[int(m.group(2))] = m.group(1)
            ctor = re.search(r'super\(bindingComponent,\s*root,\s*\d+(.*?)\);', impl.code, re.S)
            slots = re.findall(r'\(([\w.]+)\)\s*bindings\[(\d+)\]', ctor.group(1)) if ctor else []
            inc = re.search(r'new String\[\]\s*\{([^}]*)\}', impl.text)
            inc_names = re.findall(r'"(\w+)"', inc.group(1)) if inc else []
            inc_idx = []
            if inc:
                im = re.search(r'new int\[\]\s*\{([^}]*)\}', impl.text[inc.end():])
                inc_idx = [int(x) for x in re.findall(r'\d+', im.group(1))]
            inc_map = dict(zip(inc_idx, inc_names))
            root_m = re.search(r'this\.mboundView0\s*=\s*\(([\w.]+)\)', impl.code)
            for (ftype, fname), (ctype, slot) in zip(fields, slots):
                slot = int(slot)
                if slot == 0:
                    L.root[layout] = norm_type(ctype, impl)
                    continue
                if slot in inc_map:
                    info['includes'].append((fname, inc_map[slot]))
                    continue
                if slot in ids:
                    L.add(layout, ids[slot], norm_type(ctype, impl), 0, impl.rel)
                else:
                    info.setdefault('tagged', []).append((slot, norm_type(ctype, impl)))
            if root_m:
                L.root[layout] = norm_type(root_m.group(1), impl)
            # mapBindings meets the includes in the order setIncludes lists them
            info['includes'].sort(key=lambda fi: inc_names.index(fi[1]) if fi[1] in inc_names else 99)
            for slot in sorted(ids):
                if ids[slot] not in L.views[layout]:
                    L.add(layout, ids[slot], 'View', 0, impl.rel)
        else:
            # No generated implementation: the field names stand for the ids.
            for ftype, fname in fields:
                if ftype.endswith('Binding'):
                    inc_layout = re.sub(r'(?<!^)([A-Z])', r'_\1', ftype[:-7]).lower()
                    info['includes'].append((fname, inc_layout))
                else:
                    L.add(layout, fname, norm_type(ftype, s), 0, s.rel)
        if layout not in L.root:
            L.root[layout] = 'ConstraintLayout_default'


# ---------------------------------------------------------------- kotlinx.android.synthetic

KT_STOP = set('''
this super it context activity intent window resources view arguments title supportFragmentManager
childFragmentManager fragmentManager lifecycle lifecycleScope viewModelScope requireContext
requireActivity mContext mActivity apiService pinsDevApiService application applicationContext
layoutInflater parentFragmentManager savedInstanceState handler viewLifecycleOwner javaClass
String Int Long Boolean Math System Log Toast Glide Intent Bundle View Color Thread super class
'''.split())

MEMBER_TYPES = [
    (r'registerOnPageChangeCallback|isUserInputEnabled|userInputEnabled|setUserInputEnabled', 'androidx.viewpager2.widget.ViewPager2'),
    (r'offscreenPageLimit|currentItem|addOnPageChangeListener|setCurrentItem|setOffscreenPageLimit', 'androidx.viewpager.widget.ViewPager'),
    (r'setupWithViewPager|newTab|addTab|tabMode|getTabAt|addOnTabSelectedListener|tabCount', 'com.google.android.material.tabs.TabLayout'),
    (r'setOnRefreshListener|setOnLoadMoreListener|finishRefresh|finishLoadMore|autoRefresh|setEnableLoadMore|setEnableRefresh|setNoMoreData|finishLoadMoreWithNoMoreData|setOnRefreshLoadMoreListener|setEnableLoadMoreWhenContentNotFull', 'com.scwang.smartrefresh.layout.SmartRefreshLayout'),
    (r'adapter|setAdapter|layoutManager|setLayoutManager|addItemDecoration|scrollToPosition|smoothScrollToPosition|setHasFixedSize|itemAnimator', 'androidx.recyclerview.widget.RecyclerView'),
    (r'settings|loadUrl|webViewClient|webChromeClient|loadDataWithBaseURL|evaluateJavascript|addJavascriptInterface', 'WebView'),
    (r'setOnSeekBarChangeListener', 'SeekBar'),
    (r'rating|setRating|numStars', 'RatingBar'),
    (r'checkedRadioButtonId|clearCheck', 'RadioGroup'),
    (r'isChecked|setChecked|setOnCheckedChangeListener|toggle', 'CheckBox'),
    (r'progress|setProgress|max|setMax|progressDrawable|isIndeterminate', 'ProgressBar'),
    (r'addTextChangedListener|setSelection|inputType|setInputType|imeOptions|setOnEditorActionListener|selectionStart|filters', 'EditText'),
    (r'text|setText|setTextColor|textSize|setTextSize|hint|setHint|gravity|setGravity|paint|setCompoundDrawablesWithIntrinsicBounds|setCompoundDrawables|movementMethod|maxLines|setTypeface|typeface|append|lineCount|highlightColor|setTextAppearance|textColors|setTextIsSelectable|letterSpacing|includeFontPadding|isSelected|compoundDrawablePadding|setLineSpacing|ellipsize', 'TextView'),
    (r'setImageResource|setImageBitmap|setImageDrawable|setImageURI|scaleType|setScaleType|imageTintList|setColorFilter|imageMatrix|drawable', 'ImageView'),
    (r'addView|removeAllViews|childCount|getChildAt|removeView|removeViewAt|orientation', 'LinearLayout'),
    (r'smoothScrollTo|fullScroll|scrollY|setOnScrollChangeListener', 'ScrollView'),
]
SUFFIX_TYPES = [
    (r'(Tv|TV|Text|text|Txt|Label|Title|title|Content|tv_.*|_tv|Hint)$|^(tv|text)[A-Z_]', 'TextView'),
    (r'(Et|ET|Edit|Input|et_.*|_et)$|^(et|edit)[A-Z_]', 'EditText'),
    (r'(Img|Iv|IV|Image|Icon|Iv\d|Img\d|Gif|Avatar|Pic)$|^(iv|img|image)[A-Z_]', 'ImageView'),
    (r'(Bt|Btn|Button|BT|Bt\d|Btn\d)$|^(btn|bt)[A-Z_]', 'Button'),
    (r'(Rv|RV|Recycler|RecyclerView|List)$|^(rv|recycle|recycler)[A-Z_]', 'androidx.recyclerview.widget.RecyclerView'),
    (r'(Cb|CB|Check|CheckBox)$|^cb[A-Z_]', 'CheckBox'),
    (r'(Ll|LL|Layout\d*|Ll\d)$|^ll[A-Z_]', 'LinearLayout'),
    (r'(Cl|CL|Cl\d)$|^cl[A-Z_]', 'androidx.constraintlayout.widget.ConstraintLayout'),
    (r'(Rl|RL)$|^rl[A-Z_]', 'RelativeLayout'),
    (r'(Fl|FL)$|^fl[A-Z_]', 'FrameLayout'),
    (r'(Sv|Scroll|ScrollView)$', 'ScrollView'),
    (r'(Pb|Progress|ProgressBar)$', 'ProgressBar'),
    (r'(Vp|ViewPager|Pager)$', 'androidx.viewpager.widget.ViewPager'),
    (r'(Tab|Tabs|TabLayout)$', 'com.google.android.material.tabs.TabLayout'),
    (r'^refresh|Refresh$|RefreshLayout$|Srl$', 'com.scwang.smartrefresh.layout.SmartRefreshLayout'),
    (r'(Line|Divider|View|Bg|Space)$', 'View'),
]

# Synthetic property types that member use and name don't settle (checked by hand).
SYNTH_TYPES = {
    'mUpdatingLine': 'com.torvitor.gardaza.view.ProportionLineView',
    'mCircle1': 'com.torvitor.gardaza.view.CircleView',
    'mCircle2': 'com.torvitor.gardaza.view.CircleView',
    'mCircle3': 'com.torvitor.gardaza.view.CircleView',
    'mCircle4': 'com.torvitor.gardaza.view.CircleView',
    'mCircle5': 'com.torvitor.gardaza.view.CircleView',
    'mVideo': 'xyz.doikki.videoplayer.player.VideoView',
    'doctorSkill': 'com.torvitor.gardaza.component.myDoctor.ExpandableTextView',
    'searchBar': 'com.torvitor.gardaza.view.searchbar.SearchBar',
    'mHeartGif': 'ImageView',
    'mDoctorImg': 'ImageView',
    'mTitleLayout': 'RelativeLayout',
    'mBackRv': 'RelativeLayout',
    'mBluetoothCard': 'androidx.constraintlayout.widget.ConstraintLayout',
    'mLocationCard': 'androidx.constraintlayout.widget.ConstraintLayout',
    'mLocationPermissionCard': 'androidx.constraintlayout.widget.ConstraintLayout',
    'leftBtn': 'ImageView',
    'mTotalRadar': 'com.torvitor.gardaza.component.evaluation.RadarView',
    'mTotalScore': 'LinearLayout',
}
KT_WORDS = set('''true false null this it return else in is as to until downTo step and or xor shl shr
listOf arrayOf mutableListOf mapOf mutableMapOf setOf arrayListOf hashMapOf emptyList lazy
'''.split())
SYNTH_LAYOUT_SKIP = {  # found through an include or a custom view's own layout
    'fragment_medicine_list_search': {'searchEt', 'leftBtn', 'titleView'},
}
SYNTH_SKIP = {'applyed_card_status', 'java', 'com', 'instructionsBean', 'zip', 't1', 'onBackPressedDispatcher', 'textView'}


def global_id_types(all_srcs):
    """id name -> set of types seen anywhere in the tree (bindings of all modules)."""
    res = defaultdict(set)
    for s in all_srcs:
        for m in re.finditer(r'id\s*=\s*(?:[\w.]+\.)?R\.id\.(\w+)\s*;\s*([\w.]+)\s+\w+\s*=\s*'
                             r'ViewBindings\.findChildViewById', s.code):
            res[m.group(1)].add(norm_type(m.group(2), s))
        for m in re.finditer(r'Utils\.(?:findRequiredViewAsType|findOptionalViewAsType|castView)\(\s*\w+\s*,'
                             r'\s*(?:[\w.]+\.)?R\.id\.(\w+)\s*,[^;]*?([\w.]+)\.class\)', s.code):
            res[m.group(1)].add(norm_type(m.group(2), s))
    return res


def scan_synthetic(srcs, all_srcs, gtypes):
    out = OrderedDict()   # layout -> {prop: type}, files
    for s in srcs:
        for m in re.finditer(r'^\s*import\s+kotlinx\.android\.synthetic\.main\.(\w+)\.(view\.)?\*',
                             s.text, re.M):
            out.setdefault(m.group(1), {'props': OrderedDict(), 'view': False, 'files': []})
            if m.group(2):
                out[m.group(1)]['view'] = True
            out[m.group(1)]['files'].append(s)
    # names declared in the file or its superclasses are not synthetic
    for layout, info in out.items():
        for s in info['files']:
            declared = set(re.findall(r'\b(?:val|var|fun|class|object)\s+(\w+)', s.code))
            declared |= set(re.findall(r'[(,]\s*(?:val\s+|var\s+)?(\w+)\s*:', s.code))
            for lm in re.finditer(r'\{\s*([\w\s,:<>?]+)->', s.code):
                declared |= set(re.findall(r'\w+', lm.group(1)))
            declared |= set(s.imports)
            for b in s.blocks:
                if b.kind == 'class':
                    sup = superclass_of(s, b)
                    while sup:
                        ss = None
                        for c in SRC_BY_CLASS.get(sup.split('.')[-1], []):
                            ss = c
                        if not ss:
                            break
                        declared |= set(re.findall(r'\b(?:val|var|fun)\s+(\w+)', ss.code))
                        for gm in re.finditer(r'\b(?:get|is)([A-Z]\w*)\s*\(\s*\)', ss.code):
                            declared.add(gm.group(1)[0].lower() + gm.group(1)[1:])
                        declared |= set(re.findall(r'(?:protected|public)\s+[\w.<>]+\s+(\w+)\s*[;=(]', ss.code))
                        cb = ss.class_block(sup.split('.')[-1])
                        sup = superclass_of(ss, cb) if cb else None
            names = OrderedDict()
            code = re.sub(r'^\s*(?:import|package)\s.*$', '', s.code, flags=re.M)
            declared |= set(re.findall(r'\bfor\s*\(\s*(\w+)\s+in\b', code))
            for dm in re.finditer(r'\b(?:val|var)\s*\(([^)]*)\)', code):
                declared |= set(re.findall(r'\w+', dm.group(1)))
            for m in re.finditer(r'(?<![\w.:])([a-z]\w*)\s*(?:\?|!!)?\s*\.\s*([a-zA-Z]\w*)', code):
                n = m.group(1)
                if n in declared or n in KT_STOP or n in SYNTH_SKIP:
                    continue
                names.setdefault(n, []).append(m.group(2))
            for m in re.finditer(r'(?<![\w.])([a-z]\w*)(?=\s*[,)])|=\s*([a-z]\w*)[ \t]*$', code, re.M):
                n = m.group(1) or m.group(2)
                if n in names or n in declared or n in KT_STOP or n in SYNTH_SKIP or n in KT_WORDS:
                    continue
                names.setdefault(n, [])
            if info['view']:
                for m in re.finditer(r'(?<![\w.])([a-z]\w*)\s*[?!]*\.\s*(m[A-Z]\w*)\s*[?!]*\.', code):
                    if m.group(1) in names:
                        names.setdefault(m.group(2), [])
                        mm = re.search(re.escape(m.group(2)) + r'\s*[?!]*\.\s*(\w+)', code[m.start():])
                        if mm:
                            names[m.group(2)].append(mm.group(1))
            for n, members in names.items():
                info['props'].setdefault(n, set()).update(members)
    return out


def synth_type(layout, name, members, gtypes):
    if name in SYNTH_TYPES:
        return SYNTH_TYPES[name]
    known = L.views.get(layout, {}).get(name)
    if known and known != 'View':
        return known
    ms = set(members)
    for rx, t in MEMBER_TYPES:
        if any(re.fullmatch(rx, x) for x in ms):
            g = gtypes.get(name)
            if g and len(g) == 1:
                gt = next(iter(g))
                if merge_type(gt, t) == gt:
                    return gt
            if t == 'androidx.recyclerview.widget.RecyclerView' and re.search(r'(Vp|Pager)$', name):
                return 'androidx.viewpager.widget.ViewPager'
            return t
    g = gtypes.get(name)
    if g and len(g) == 1:
        return next(iter(g))
    for rx, t in SUFFIX_TYPES:
        if re.search(rx, name):
            return t
    return 'View'


# ---------------------------------------------------------------- main (analysis)

def analyse():
    srcs, extra = load_sources()
    others = []
    for dp, dn, fn in os.walk(JAVA):
        for f in fn:
            p = os.path.join(dp, f)
            if (f.endswith('.java') or f.endswith('.kt')) and not any(
                    os.path.relpath(p, JAVA).startswith(d) for d in SCAN_DIRS):
                others.append(p)
    other_srcs = [x for x in (Src(p) for p in others)]
    all_srcs = srcs + other_srcs
    index_classes(all_srcs)
    for s in srcs:
        PKG_SRCS[s.pkg].append(s)
    refs = collect_refs(srcs, extra)
    ALL_IDS.update(refs.get('id', {}))
    for s in srcs:
        for m in re.finditer(r'^\s*import\s+kotlinx\.android\.synthetic\.main\.\w+\.(?:view\.)?\*', s.text, re.M):
            ALL_IDS.update(re.findall(r'(?<![\w.])(m[A-Z]\w*)', s.code))
    scan_databinding(srcs)
    remote = [x for x in other_srcs if x.rel.startswith('com/torvitor/pinscomponentremoteprogram/')]
    shared = set(collect_refs(srcs, extra).get('layout', {})) & set(
        m.group(1) for x in remote for m in re.finditer(r'\bR\.layout\.(\w+)', x.code))
    scan_viewbindings([x for x in remote if '/databinding/' in x.rel], shared)
    scan_butterknife(srcs)
    scan_bindview(srcs)
    scan_lookups(srcs + extra)
    scan_roots_and_args(srcs + extra)
    placed = set()
    for v in L.views.values():
        placed |= set(v)
    scan_leftover_ids(srcs + extra, placed)
    gtypes = global_id_types(all_srcs)
    synth = scan_synthetic(srcs, all_srcs, gtypes)
    return srcs, extra, refs, synth, gtypes


if __name__ == '__main__' and 'analyse' in sys.argv:
    srcs, extra, refs, synth, gtypes = analyse()
    for t, d in refs.items():
        print(t, len(d))
    print('layouts with views', len(L.views))
    print('unassigned', len(UNASSIGNED))
    for u in UNASSIGNED:
        print('  U', u)
    for c in L.conflicts:
        print('  C', c)
    for layout, info in synth.items():
        print('SYNTH', layout, [os.path.basename(f.path) for f in info['files']])
        for n, ms in info['props'].items():
            print('   ', n, synth_type(layout, n, ms, gtypes), sorted(ms)[:6])


# ---------------------------------------------------------------- writing

ANDROID_NS = 'xmlns:android="http://schemas.android.com/apk/res/android"'
APP_NS = 'xmlns:app="http://schemas.android.com/apk/res-auto"'

# Root view types that the code relies on (layoutParams casts and the like).
LAYOUT_ROOT = {
    'activity_medicine_detail': 'androidx.constraintlayout.widget.ConstraintLayout',
}

SKIP_WORDS = {'tv', 'bt', 'btn', 'button', 'iv', 'img', 'm', 'rv', 'rl', 'll', 'cl', 'text', 'view'}


def words_of(name):
    w = re.sub(r'([a-z0-9])([A-Z])', r'\1 \2', name).replace('_', ' ').split()
    return [x.lower() for x in w]


def button_word(vid):
    ws = [w for w in words_of(vid) if w not in SKIP_WORDS and not w.isdigit()]
    if not ws:
        return 'OK'
    t = ' '.join(ws)
    return t[0].upper() + t[1:]


ABSTRACT = {'ViewGroup': 'LinearLayout', 'CompoundButton': 'CheckBox',
            'com.scwang.smartrefresh.layout.api.RefreshLayout': 'com.scwang.smartrefresh.layout.SmartRefreshLayout'}


def xml_tag(t):
    t = ABSTRACT.get(t, t)
    if t in ANDROID_VIEW:
        return t, ''
    if '.' in t and t not in SRC_BY_FQN:
        parts = t.split('.')
        # Outer.Inner classes are named with '$'
        for i, p in enumerate(parts):
            if p[:1].isupper() and i < len(parts) - 1:
                return 'view', ' class="%s"' % ('.'.join(parts[:i + 1]) + '$' + '$'.join(parts[i + 1:]))
        return t, ''
    return t, ''


def looks_like_button(vid, t):
    if merge_type('Button', t) == t and 'CompoundButton' not in ancestors(t):
        return True
    if t == 'TextView' and re.search(r'(Bt|Btn|BT|Button|^btn|^bt_|_btn$|_bt$|^button)', vid):
        return True
    ws = [w for w in words_of(vid) if w not in SKIP_WORDS and not w.isdigit()]
    if t == 'TextView' and ws and ws[-1] in ACTION_WORDS:
        return True
    return False


# TextViews the user taps: they get their word too
ACTION_WORDS = {'next', 'confirm', 'submit', 'save', 'cancel', 'sure', 'commit', 'pay', 'send', 'retry',
                'finish', 'delete', 'skip', 'previous', 'agree', 'refuse', 'login', 'logout', 'apply',
                'upload', 'copy', 'call', 'close', 'ok'}


def render_layout(name, views, root_type, parents, dbinfo, rel_order):
    lines = ['<?xml version="1.0" encoding="utf-8"?>']
    is_item = re.match(r'(item|adapter|view|layout|include|pop|popup|window|dialog|header|footer)_', name)
    root_t = root_type if root_type and root_type != 'ConstraintLayout_default' else 'LinearLayout'
    if not is_group(root_t) and views:
        root_t = 'LinearLayout'
    tag, cls = xml_tag(root_t)
    attrs = [ANDROID_NS]
    if True:
        attrs.append(APP_NS)
    attrs.append('android:layout_width="match_parent"')
    attrs.append('android:layout_height="%s"' % ('wrap_content' if is_item else 'match_parent'))
    if 'LinearLayout' in ancestors(root_t):
        attrs.append('android:orientation="vertical"')
    if dbinfo is not None:
        attrs.append('android:tag="layout/%s_0"' % name)
    children = defaultdict(list)
    for vid in views:
        for par in parents.get(vid, [None]):
            children[par].append(vid)
    extra = []
    if dbinfo is not None:
        for field, inc in dbinfo.get('includes', []):
            extra.append('<include android:id="@+id/%s" layout="@layout/%s" '
                         'android:layout_width="match_parent" android:layout_height="wrap_content" />'
                         % (field, inc))
        for slot, t in dbinfo.get('tagged', []):
            ttag, tcls = xml_tag(t)
            extra.append('<%s%s android:tag="binding_%d" android:layout_width="wrap_content" '
                         'android:layout_height="wrap_content" />' % (ttag, tcls, slot))

    def emit(vid, parent_t, prev, depth):
        t = views[vid]
        ttag, tcls = xml_tag(t)
        ind = '    ' * depth
        a = ['android:id="@+id/%s"' % vid]
        full = re.search(r'RecyclerView|ViewPager|WebView|ListView|GridView|RefreshLayout|ScrollView|'
                         r'FrameLayout$|VideoView', t)
        a.append('android:layout_width="%s"' % ('match_parent' if (is_group(t) or full or
                                                                  'EditText' in ancestors(t)) else 'wrap_content'))
        if full and not is_item and depth == 1 and 'LinearLayout' in ancestors(parent_t) and \
                re.search(r'ViewPager|WebView|RefreshLayout|FrameLayout$', t):
            a.append('android:layout_height="0dp"')
            a.append('android:layout_weight="1"')
        else:
            a.append('android:layout_height="wrap_content"')
        if 'LinearLayout' in ancestors(ABSTRACT.get(t, t)) and 'RadioGroup' not in ancestors(t):
            a.append('android:orientation="vertical"')
        if 'ConstraintLayout' in parent_t:
            if prev:
                a.append('app:layout_constraintTop_toBottomOf="@id/%s"' % prev)
            else:
                a.append('app:layout_constraintTop_toTopOf="parent"')
            a.append('app:layout_constraintStart_toStartOf="parent"')
        elif parent_t == 'RelativeLayout' and prev:
            a.append('android:layout_below="@id/%s"' % prev)
        if looks_like_button(vid, t):
            a.append('android:text="%s"' % button_word(vid))
        kids = children.get(vid, [])
        if kids and is_group(t):
            lines.append('%s<%s%s %s>' % (ind, ttag, tcls, ' '.join(a)))
            p = None
            for k in kids:
                emit(k, t, p, depth + 1)
                p = k
            lines.append('%s</%s>' % (ind, ttag))
        else:
            lines.append('%s<%s%s %s />' % (ind, ttag, tcls, ' '.join(a)))
            for k in kids:   # a parent that can't hold children: keep them beside it
                emit(k, parent_t, vid, depth)

    lines.append('<%s%s %s>' % (tag, cls, '\n    '.join(attrs)))
    for e in extra:
        lines.append('    ' + e)
    prev = None
    for vid in children.get(None, []):
        emit(vid, root_t, prev, 1)
        prev = vid
    lines.append('</%s>' % tag)
    return '\n'.join(lines) + '\n'


def build_layout_tree(layout, views):
    """id -> list of parent ids (a view inside several containers is repeated in each)."""
    parents = {}
    for vid, pars in L.parent.get(layout, {}).items():
        for par in pars:
            if vid in views and par in views and par != vid:
                pt = views[par]
                if pt == 'View':
                    views[par] = 'LinearLayout'
                    pt = 'LinearLayout'
                if is_group(pt):
                    parents.setdefault(vid, []).append(par)

    def cyclic(vid, seen):
        for par in parents.get(vid, []):
            if par in seen or cyclic(par, seen | {par}):
                return True
        return False
    for vid in list(parents):
        if cyclic(vid, {vid}):
            del parents[vid]
    groups = [v for v, t in views.items() if 'RadioGroup' in ancestors(t)]
    order = list(views)
    for vid, t in views.items():
        if 'RadioButton' in ancestors(t) and vid not in parents and groups:
            i = order.index(vid)
            best = min(groups, key=lambda g: abs(order.index(g) - i))
            parents[vid] = [best]
    refresh = [v for v, t in views.items() if 'RefreshLayout' in t and v not in parents]
    lists = [v for v, t in views.items() if 'RecyclerView' in t and v not in parents]
    for r in refresh:
        if any(r in ps for ps in parents.values()):
            continue
        if lists:
            parents[lists.pop(0)] = [r]
    return parents


# ---------------------------------------------------------------- values

BLUE, GREEN, RED, ORANGE, YELLOW, GRAY, LIGHT, WHITE, DARK = (
    '#3072F6', '#1BB359', '#FF4D4F', '#FF8201', '#F9CB24', '#939599', '#E8EAED', '#FFFFFF', '#212121')


def hex_tokens(name):
    return [t for t in name.split('_') if re.fullmatch(r'[0-9a-fA-F]{6}|[0-9a-fA-F]{8}', t)]


def argb(h):
    h = h.upper()
    return '#' + h


def color_for(name):
    n = name.lower()
    hx = hex_tokens(name)
    if hx:
        return argb(hx[0])
    for keys, c in ((('success', 'green', 'right', 'compete', 'complete', 'done'), GREEN),
                    (('fail', 'wrong', 'red', 'error', 'cannot', 'stop', 'timeout', 'overtime'), RED),
                    (('orange', 'warn'), ORANGE), (('yellow', 'gift'), YELLOW),
                    (('no_check', 'unselect', 'no_select', 'off', 'gray', 'grey', 'default', 'empty',
                      'kongye', 'unkown', 'disable', 'notbegain', 'have_use'), GRAY),
                    (('white',), WHITE), (('black',), DARK)):
        if any(k in n for k in keys):
            return c
    return BLUE


COLOR_NAMES = {'black': '#000000', 'white': '#FFFFFF', 'transparent': '#00000000',
               'C_transparent': '#00000000', 'bg_gray_2': '#F5F5F5', 'green2': '#1BB359',
               'colorPrimary': '#3072F6', 'colorPrimaryDark': '#1A75D2', 'colorAccent': '#3072F6'}


def write_values(refs, out):
    os.makedirs(os.path.join(RES, 'values'), exist_ok=True)
    # colors
    colors = OrderedDict()
    for n in list(refs.get('color', {})) + ['colorPrimary', 'colorPrimaryDark', 'colorAccent']:
        if n in COLOR_NAMES:
            colors[n] = COLOR_NAMES[n]
        else:
            hx = re.search(r'([0-9a-fA-F]{8}|[0-9a-fA-F]{6})$', n)
            colors[n] = argb(hx.group(1)) if hx else color_for(n)
    write(out, 'values/colors.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
          ''.join('    <color name="%s">%s</color>\n' % (k, v) for k, v in sorted(colors.items())) +
          '</resources>\n')
    # strings
    strings = OrderedDict()
    for n in sorted(set(refs.get('string', {})) | {'app_name'}):
        strings[n] = STRINGS.get(n) or (' '.join(words_of(n)).capitalize())
    write(out, 'values/strings.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
          ''.join('    <string name="%s"%s>%s</string>\n' % (
              k, ' formatted="false"' if v.count('%') > 1 and '$' not in v else '', xml_text(v))
                  for k, v in strings.items()) + '</resources>\n')


def xml_text(v):
    v = v.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')
    v = v.replace("'", "\\'").replace('"', '\\"')
    return v


STRINGS = {
    'app_name': 'Gardaza',
    'app_install': 'Install',
    'app_is_lastest': 'This is the latest version',
    'app_update_download_msg': 'Downloading the update…',
    'app_update_msg': 'A new version is available. Update now?',
    'app_update_title': 'New version',
    'ask_doctor': 'Ask a doctor',
    'bind_device_search_result': '%d devices found',
    'bluetooth_open_info': 'Please turn on Bluetooth',
    'btn_finish_inquiry': 'Finish inquiry',
    'call_assistant': 'Call the assistant',
    'cancel': 'Cancel',
    'cancel_order_prompt': 'Cancel this order?',
    'cancel_order_prompt_continue': 'Keep the order',
    'cancel_order_prompt_leave': 'Cancel the order',
    'cancel_pay_prompt': 'Leave without paying?',
    'comment': 'Comment',
    'complain_action': 'Complain',
    'connect_error_info': 'Connection failed, please try again',
    'connected': 'Connected',
    'connecting': 'Connecting…',
    'database_init_error': 'The database could not be opened',
    'detection_text_running': 'Checking…',
    'detection_text_start': 'Start check',
    'diagnosis_and_content': 'Diagnosis: %s',
    'dialog_message_finish_inquiry': 'Finish this inquiry?',
    'doctor_disconnected': 'The doctor has disconnected',
    'doctor_downline': 'The doctor is offline',
    'error_100': 'External device connection failed (100)',
    'error_101': 'External device connection failed (101)',
    'error_102': 'Command could not be sent (102)',
    'error_103': 'Device did not answer (103)',
    'error_104': 'Device answered with an error (104)',
    'error_105': 'Check of the reply failed (105)',
    'error_106': 'Instruction could not be fetched (106)',
    'error_107': 'Network error (107)',
    'error_108': 'Server error (108)',
    'error_109': 'Stimulator not found (109)',
    'error_110': 'Stimulator connection lost (110)',
    'error_111': 'Handshake failed (111)',
    'error_112': 'Parameters could not be set (112)',
    'error_114_2': 'Operation timed out (114)',
    'error_116': 'Data could not be read (116)',
    'error_117': 'Data could not be saved (117)',
    'error_119': 'Unknown error (119)',
    'exit_msg': 'Press back again to exit',
    'label_magnet_mode': 'Magnet mode',
    'label_normal_mode': 'Normal mode',
    'label_receive': 'Received',
    'label_send': 'Sent',
    'lable_good': 'Good',
    'lable_known': 'Got it',
    'logout_account_agreement': 'Account deletion agreement',
    'main_private': 'Privacy policy',
    'module_inquiry': 'Inquiry',
    'module_telectrl': 'Remote programming',
    'money_format': '%s',
    'money_format_symbol': '¥%s',
    'network_error': 'Network error, please try again',
    'no_data_more': 'No more data',
    'not_open': 'Not open yet',
    'not_save': 'Don\'t save',
    'not_use': 'Not used',
    'operator_exit_warn': 'Leave this operation?',
    'operator_success': 'Done',
    'order_detail': 'Order details',
    'out_of_bound_alert': 'The value is out of range',
    'param_reset_compete': 'Parameters restored',
    'param_reset_failed': 'Parameters could not be restored',
    'param_reseting': 'Restoring parameters…',
    'pay': 'Pay',
    'personal_doctor_package_title': 'Personal doctor package',
    'please_pay_before': 'Please pay before %s',
    'prescription_detail': 'Prescription details',
    'prescription_doctor_name': 'Doctor: %s',
    'prescription_record': 'Prescription records',
    'private_policy': 'Privacy policy',
    'recovery_model_unsupport': 'This device model does not support restoring',
    'recovery_no_data_warn': 'There is no backup to restore',
    'recovery_success': 'Restored',
    'recovery_warn': 'Restore the parameters backed up on %s?',
    'remote_msg_received': 'Message received',
    'save': 'Save',
    'save_record': 'Save record',
    'service_agreement': 'Service agreement',
    'system_logout_account': 'Delete account',
    'tab_name_doctor': 'Doctors',
    'tab_name_healthy': 'Health',
    'tab_name_home': 'Home',
    'tab_name_mine': 'Me',
    'tip_bluetooth_open_info': 'Bluetooth is off. Turn it on to continue',
    'title_multiple_selection': '%s (multiple choice)',
    'update_moditor_title': 'Update',
    'use': 'Use',
    'use_medicine_record': 'Medication record',
    'use_symptom_record': 'Symptom record',
    'user_info_unlogin': 'Not logged in',
}


def write(out, rel, text):
    out[rel] = text


# ---------------------------------------------------------------- drawables, anims, styles

def shape_xml(name):
    n = name.lower()
    hx = [argb(h) for h in hex_tokens(name)]
    c = color_for(name)
    m = re.match(r'(corner|stroke)_(\d+|circle|transparent)', n)
    radius = m.group(2) if m and m.group(2).isdigit() else None
    if radius and len(radius) > 2:   # corner_8080_x: 8dp top, 0 bottom
        radius = radius[0]
    oval = 'circle' in n
    body = []
    if n.startswith('selector_'):
        named = {'blue': BLUE, 'lightblue': '#A9C6FB', 'white': WHITE, 'lightgray': '#E8EAED'}
        cm = re.match(r'selector_click_([a-z]+)_([a-z]+)$', n)
        if cm:   # normal colour, then the pressed one
            normal, on = named.get(cm.group(1), BLUE), named.get(cm.group(2), '#E8EAED')
        else:
            normal, on = GRAY, BLUE
        size = None if cm else ('16dp' if oval else '24dp')
        return ('<?xml version="1.0" encoding="utf-8"?>\n'
                '<selector %s>\n'
                '    <item android:state_enabled="false">\n        %s\n    </item>\n'
                '    <item android:state_pressed="true">\n        %s\n    </item>\n'
                '    <item android:state_checked="true">\n        %s\n    </item>\n'
                '    <item android:state_selected="true">\n        %s\n    </item>\n'
                '    <item>\n        %s\n    </item>\n</selector>\n') % (
            ANDROID_NS, inline_shape('#C4C7CC', oval, size), inline_shape(on, oval, size),
            inline_shape(on, oval, size), inline_shape(on, oval, size), inline_shape(normal, oval, size))
    if n == 'progress_blue' or n.startswith('progress_'):
        return ('<?xml version="1.0" encoding="utf-8"?>\n<layer-list %s>\n'
                '    <item android:id="@android:id/background">\n        <shape><corners android:radius="4dp" /><solid android:color="#E8EAED" /></shape>\n    </item>\n'
                '    <item android:id="@android:id/progress">\n        <clip><shape><corners android:radius="4dp" /><solid android:color="%s" /></shape></clip>\n    </item>\n'
                '</layer-list>\n') % (ANDROID_NS, BLUE)
    if 'transparent' in n:
        c = '#00000000'
    if n.startswith('stroke_') or 'width_1' in n or 'line_dash' in n:
        width = '1dp'
        body.append('<solid android:color="#00000000" />')
        body.append('<stroke android:width="%s" android:color="%s"%s />' % (
            width, hx[0] if hx else c, ' android:dashWidth="4dp" android:dashGap="2dp"' if 'dash' in n else ''))
    elif len(hx) >= 2:
        body.append('<gradient android:startColor="%s" android:endColor="%s" />' % (hx[0], hx[1]))
    elif 'gradientramp' in n:
        body.append('<gradient android:startColor="#FFFFFF" android:endColor="%s" />' % c)
    else:
        body.append('<solid android:color="%s" />' % (hx[0] if hx else c))
    if radius and not oval:
        r = radius + 'dp'
        if '_top_' in n:
            body.append('<corners android:topLeftRadius="%s" android:topRightRadius="%s" />' % (r, r))
        elif '_bottom_' in n:
            body.append('<corners android:bottomLeftRadius="%s" android:bottomRightRadius="%s" />' % (r, r))
        else:
            body.append('<corners android:radius="%s" />' % r)
    if not n.startswith(('corner_', 'stroke_', 'bg_', 'shape_', 'text_bg', 'rectangle')):
        size = '24dp' if n.startswith(('ic_', 'icon_', 'minus', 'plus', 'right', 'nim_')) else '64dp'
        body.append('<size android:width="%s" android:height="%s" />' % (size, size))
    elif 'divider' in n or n.startswith('shape_line'):
        body.append('<size android:height="1dp" />')
    return ('<?xml version="1.0" encoding="utf-8"?>\n<shape %s\n    android:shape="%s">\n    %s\n</shape>\n'
            % (ANDROID_NS, 'oval' if oval else 'rectangle', '\n    '.join(body)))


def inline_shape(color, oval, size=None):
    return '<shape android:shape="%s"><solid android:color="%s" /><corners android:radius="4dp" />%s</shape>' % (
        'oval' if oval else 'rectangle', color,
        '<size android:width="%s" android:height="%s" />' % (size, size) if size else '')


PNG_DRAWABLES = {'icon_new_year'}   # decoded to a Bitmap by the code: a PNG, written beside


def write_drawables(refs, out):
    for n in refs.get('drawable', {}):
        if n in PNG_DRAWABLES:
            continue
        write(out, 'drawable/%s.xml' % n, shape_xml(n))


def write_styles(refs, out):
    write(out, 'anim/slide_in_bottom.xml',
          '<?xml version="1.0" encoding="utf-8"?>\n<translate %s\n    android:duration="200"\n'
          '    android:fromYDelta="100%%p"\n    android:toYDelta="0" />\n' % ANDROID_NS)
    write(out, 'anim/slide_out_bottom.xml',
          '<?xml version="1.0" encoding="utf-8"?>\n<translate %s\n    android:duration="200"\n'
          '    android:fromYDelta="0"\n    android:toYDelta="100%%p" />\n' % ANDROID_NS)
    write(out, 'values/styles.xml', '''<?xml version="1.0" encoding="utf-8"?>
<resources>
    <!-- The app's theme: screens bring their own title bar. -->
    <style name="AppTheme" parent="Theme.MaterialComponents.Light.NoActionBar">
        <item name="colorPrimary">@color/colorPrimary</item>
        <item name="colorPrimaryDark">@color/colorPrimaryDark</item>
        <item name="colorAccent">@color/colorAccent</item>
        <item name="android:textColor">@color/C_212121</item>
        <item name="android:windowBackground">@color/white</item>
    </style>

    <!-- Pop-ups that slide in from the bottom. -->
    <style name="AnimBottom">
        <item name="android:windowEnterAnimation">@anim/slide_in_bottom</item>
        <item name="android:windowExitAnimation">@anim/slide_out_bottom</item>
    </style>

    <!-- Alert dialog with the app's colours. -->
    <style name="alertSelf" parent="Theme.AppCompat.Light.Dialog.Alert">
        <item name="colorAccent">@color/C_3072F6</item>
        <item name="android:textColor">@color/C_212121</item>
    </style>

    <!-- Value text of the diary's pee records. -->
    <style name="pee_view">
        <item name="android:textSize">14sp</item>
        <item name="android:textColor">@color/C_212121</item>
    </style>
</resources>
''')
    write(out, 'values/attrs.xml', '''<?xml version="1.0" encoding="utf-8"?>
<resources>
    <!-- The views read these by index, so the names keep that order. -->
    <declare-styleable name="TagFlowLayout">
        <attr name="addButtonVisible" format="boolean" />
        <attr name="canDetect" format="boolean" />
        <attr name="defaultSelectOne" format="boolean" />
        <attr name="itemWidth" format="integer" />
        <attr name="maxSelect" format="integer" />
    </declare-styleable>
    <declare-styleable name="CommonBarLayout">
        <attr name="image1" format="reference" />
        <attr name="image2" format="reference" />
        <attr name="image2Visible" format="boolean" />
        <attr name="label" format="string" />
        <attr name="labelColor" format="color" />
        <attr name="rightTextColor" format="color" />
        <attr name="rightTextHint" format="string" />
        <attr name="rightTextSize" format="dimension" />
        <attr name="textRight" format="string" />
    </declare-styleable>
    <declare-styleable name="CommonEditBarNewLayout">
        <attr name="barEditable" format="boolean" />
        <attr name="chooseText" format="string" />
        <attr name="chooseTextColor" format="color" />
        <attr name="chooseTextSize" format="dimension" />
        <attr name="editTextColor" />
        <attr name="hintColor" format="color" />
        <attr name="hintContent" format="string" />
        <attr name="lineVisible" format="boolean" />
        <attr name="showIcon" format="boolean" />
        <attr name="titleText" format="string" />
        <attr name="titleTextColor" />
    </declare-styleable>
    <declare-styleable name="CommonDashEditText">
        <attr name="title" />
    </declare-styleable>
</resources>
''')


def write_navigation(out):
    pkg = 'com.torvitor.gardaza.component.buymedicine.ui.'
    frags = OrderedDict([
        ('medicineListFragment', ['medicineDetailFragment', 'addToShoppingCartFragment',
                                  'medicineListSearchFragment', 'shoppingCartFragment']),
        ('medicineListSearchFragment', ['medicineDetailFragment']),
        ('medicineDetailFragment', ['addToShoppingCartFragment', 'shoppingCartFragment']),
        ('addToShoppingCartFragment', []),
        ('shoppingCartFragment', []),
    ])
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '<!-- Buy medicine: the list is the start; the actions are the ones the fragments call. -->',
             '<navigation %s\n    %s\n    android:id="@+id/nav_buy_medicine"\n'
             '    app:startDestination="@id/medicineListFragment">' % (ANDROID_NS, APP_NS)]
    for f, acts in frags.items():
        cls = f[0].upper() + f[1:]
        lines.append('    <fragment android:id="@+id/%s" android:name="%s%s">' % (f, pkg, cls))
        for a in acts:
            lines.append('        <action android:id="@+id/action_%s_to_%s" app:destination="@id/%s" />'
                         % (f, a, a))
        lines.append('    </fragment>')
    lines.append('</navigation>')
    write(out, 'navigation/nav_buy_medicine.xml', '\n'.join(lines) + '\n')
    return {'nav_buy_medicine'} | set(frags) | {'action_%s_to_%s' % (f, a) for f, acts in frags.items() for a in acts}


# ---------------------------------------------------------------- synthetic properties

def synth_files(synth, gtypes, layout_views):
    files = {}
    for layout, info in synth.items():
        props = OrderedDict()
        for n, ms in info['props'].items():
            props[n] = synth_type(layout, n, ms, gtypes)
        # the plugin offers every id of the layout; the ones these files use are enough
        info['types'] = props
    for layout, info in synth.items():
        views = layout_views.get(layout, {})
        props = OrderedDict((n, views.get(n, t)) for n, t in info['types'].items())
        cls = ''.join(p.capitalize() for p in layout.split('_'))
        def kt_type(t):
            if t in ANDROID_VIEW:
                return (ANDROID_PKG.get(t, 'android.widget')) + '.' + t
            return t
        head = ('// Generated by tools/gen_res.py: the properties that kotlinx.android.synthetic would\n'
                '// generate for R.layout.%s (views found by id).\n'
                '@file:Suppress("UNCHECKED_CAST", "unused")\n\n'
                'package kotlinx.android.synthetic.main.%s\n\n'
                'import android.app.Activity\n'
                'import androidx.fragment.app.Fragment\n'
                'import com.torvitor.gardaza.R\n\n') % (layout, layout)
        body = []
        for n, t in props.items():
            kt = kt_type(t)
            body.append('val Activity.%s: %s\n    get() = findViewById(R.id.%s)\n' % (n, kt, n))
            body.append('val Fragment.%s: %s\n    get() = requireView().findViewById(R.id.%s)\n' % (n, kt, n))
        files['src/main/java/kotlinx/android/synthetic/main/%s/%s.kt' % (layout, cls)] = head + '\n'.join(body)
        if info['view']:
            vhead = ('// Generated by tools/gen_res.py: the View properties that kotlinx.android.synthetic\n'
                     '// would generate for R.layout.%s (views found by id under the receiver).\n'
                     '@file:Suppress("UNCHECKED_CAST", "unused")\n\n'
                     'package kotlinx.android.synthetic.main.%s.view\n\n'
                     'import android.view.View\n'
                     'import com.torvitor.gardaza.R\n\n') % (layout, layout)
            vbody = ['val View.%s: %s\n    get() = findViewById(R.id.%s)\n' % (n, kt_type(t), n)
                     for n, t in props.items()]
            files['src/main/java/kotlinx/android/synthetic/main/%s/view/%sView.kt' % (layout, cls)] = \
                vhead + '\n'.join(vbody)
    return files


def synth_nesting(synth):
    """X.apply { y } and X.y with the .view import put y inside X."""
    for layout, info in synth.items():
        if not info['view']:
            continue
        names = set(info['props'])
        for s in info['files']:
            for m in re.finditer(r'(?<![\w.])(\w+)\s*\.\s*apply\s*\{', s.code):
                if m.group(1) not in names:
                    continue
                b = [x for x in s.blocks if x.start == m.end() - 1]
                if not b:
                    continue
                inner = s.code[b[0].start:b[0].end]
                for n in names:
                    if n != m.group(1) and re.search(r'(?<![\w.])' + n + r'\b', inner):
                        add_parent(layout, n, m.group(1))
            for m in re.finditer(r'(?<![\w.])(\w+)\s*\.\s*(\w+)', s.code):
                if m.group(1) in names and m.group(2) in names:
                    add_parent(layout, m.group(2), m.group(1))


# ---------------------------------------------------------------- main

def generate():
    srcs, extra, refs, synth, gtypes = analyse()
    out = {}
    nav_ids = write_navigation(out)
    synth_nesting(synth)
    for layout, info in synth.items():
        for n, ms in info['props'].items():
            if n not in SYNTH_LAYOUT_SKIP.get(layout, ()):
                L.add(layout, n, synth_type(layout, n, ms, gtypes), 5, 'synthetic')
    layouts = set(refs.get('layout', {})) | set(CLASS_LAYOUT.values()) | set(L.views)
    for info in L.databinding.values():
        layouts |= {inc for _, inc in info.get('includes', [])}
    placed = set()
    layout_views = {}
    for name in sorted(layouts):
        views = OrderedDict(L.views.get(name, {}))
        if name == 'activity_buy_medicine':
            out['layout/%s.xml' % name] = (
                '<?xml version="1.0" encoding="utf-8"?>\n'
                '<androidx.fragment.app.FragmentContainerView %s\n    %s\n'
                '    android:id="@+id/nav_host_fragment"\n'
                '    android:name="androidx.navigation.fragment.NavHostFragment"\n'
                '    android:layout_width="match_parent"\n    android:layout_height="match_parent"\n'
                '    app:defaultNavHost="true"\n    app:navGraph="@navigation/nav_buy_medicine" />\n'
                % (ANDROID_NS, APP_NS))
            placed.add('nav_host_fragment')
            continue
        parents = build_layout_tree(name, views)
        layout_views[name] = views
        root = LAYOUT_ROOT.get(name) or L.root.get(name)
        out['layout/%s.xml' % name] = render_layout(name, views, root, parents,
                                                    L.databinding.get(name), None)
        placed |= set(views)
        for info in [L.databinding.get(name)] if L.databinding.get(name) else []:
            placed |= {f for f, _ in info.get('includes', [])}
    ids = sorted(set(refs.get('id', {})) - placed - nav_ids)
    out['values/ids.xml'] = ('<?xml version="1.0" encoding="utf-8"?>\n<!-- Ids the code uses that no '
                             'layout holds. -->\n<resources>\n' +
                             ''.join('    <item name="%s" type="id" />\n' % i for i in ids) +
                             '</resources>\n')
    write_values(refs, out)
    write_drawables(refs, out)
    write_styles(refs, out)
    # write res
    gen_dirs = ['layout', 'drawable', 'anim', 'navigation']
    for d in gen_dirs:
        p = os.path.join(RES, d)
        if os.path.isdir(p):
            for f in os.listdir(p):
                if f.endswith('.xml'):
                    os.remove(os.path.join(p, f))
    for rel, text in out.items():
        p = os.path.join(RES, rel)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, 'w') as f:
            f.write(text)
    kdir = os.path.join(JAVA, 'kotlinx/android/synthetic/main')
    for rel, text in synth_files(synth, gtypes, layout_views).items():
        p = os.path.join(ROOT, rel)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, 'w') as f:
            f.write(text)
    with open(os.path.join(ROOT, 'tools/raw-ids.txt'), 'w') as f:
        for v, n in sorted(RAW_IDS.items()):
            f.write('com.torvitor.gardaza:id/%s = 0x%08x\n' % (n, v))
    print('layouts %d, ids in ids.xml %d, conflicts %d, synthetic layouts %d' % (
        len([k for k in out if k.startswith('layout/')]), len(ids), len(L.conflicts), len(synth)))
    for c in L.conflicts:
        print('  conflict', c)


if __name__ == '__main__' and 'analyse' not in sys.argv:
    generate()
