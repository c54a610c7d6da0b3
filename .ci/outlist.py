#!/usr/bin/env python3
"""Recomputes out-of-build.txt: the sources in src/main/java that don't compile yet.

Compiles the Kotlin files with the pom's Kotlin compiler (from the local Maven repository; they stay
out if it fails or is not there), then src/main/java, stubs/ and R with javac against their classes,
drops every file that has an error, and repeats until what is left compiles. Needs `mvn generate-sources`
and `mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt` first. Run from the root.
"""
import os, re, subprocess, sys, tempfile

root = 'src/main/java'
srcs = sorted(os.path.join(d, f)[len(root) + 1:] for d, _, fs in os.walk(root) for f in fs if f.endswith('.java'))
kts = sorted(os.path.join(d, f)[len(root) + 1:] for d, _, fs in os.walk(root) for f in fs if f.endswith('.kt'))
extra = [os.path.join(d, f) for base in ('stubs', 'target/generated-sources/r') for d, _, fs in os.walk(base)
         for f in fs if f.endswith('.java')]
# the AARs' own jars, not target/classes: a build leaves the app's classes there, and a file that
# uses an out-of-build class would compile against them
import glob
aar_jars = sorted(glob.glob('target/aars/*/classes.jar') + glob.glob('target/aars/*/libs/*.jar'))
cp = ':'.join(aar_jars + [open('target/cp.txt').read().strip()])
# stays out for good (README): its binary name is the one that aapt's R.styleable takes
KEPT_OUT = {'com/netease/huatian/R$styleable.java'}
out = set(KEPT_OUT)
kt_out = tempfile.mkdtemp()
m2 = os.path.expanduser('~/.m2/repository/')
kc = [j for pat in ('org/jetbrains/kotlin/kotlin-compiler-embeddable/*/*.jar', 'org/jetbrains/kotlin/kotlin-stdlib/*/*.jar',
                    'org/jetbrains/kotlin/kotlin-script-runtime/*/*.jar', 'org/jetbrains/kotlin/kotlin-daemon-embeddable/*/*.jar',
                    'org/jetbrains/intellij/deps/trove4j/*/*.jar', 'org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/*/*.jar',
                    'org/jetbrains/annotations/13.0/*.jar') for j in sorted(glob.glob(m2 + pat))]
if kts and kc:
    k = subprocess.run(['java', '-Xmx3g', '-cp', ':'.join(kc), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib',
                        '-no-reflect', '-jvm-target', '17', '-cp', cp + ':' + ':'.join(kc), '-d', kt_out, root, 'stubs',
                        'target/generated-sources/r'] + [os.path.join(root, f) for f in kts], capture_output=True, text=True)
    if k.returncode != 0:
        out |= set(kts)
        print('Kotlin files kept out:\n' + '\n'.join(l for l in k.stderr.splitlines() if 'error:' in l)[:3000])
else:
    out |= set(kts)
cp = kt_out + ':' + cp
if '--keep' in sys.argv:  # start from the current list instead of from nothing
    out |= {l.strip() for l in open('out-of-build.txt') if l.strip()}
pat = re.compile(r'^(?:' + re.escape(os.path.abspath(root)) + r'/|' + re.escape(root) + r'/)(\S+?\.java):\d+: error')
while True:
    files = [os.path.join(root, s) for s in srcs if s not in out] + extra
    with tempfile.TemporaryDirectory() as tmp:
        with open(tmp + '/args', 'w') as f:
            f.write('\n'.join(files))
        r = subprocess.run(['javac', '-d', tmp + '/o', '-cp', cp, '-sourcepath', '', '-encoding', 'UTF-8',
                            '-nowarn', '-Xmaxerrs', '1000000', '-proc:none', '-XDshould-stop.ifError=FLOW',
                            '-J-Xmx3g', '@' + tmp + '/args'], capture_output=True, text=True)
    bad = {m.group(1) for l in r.stderr.splitlines() for m in [pat.match(l)] if m}
    other = [l for l in r.stderr.splitlines() if re.match(r'^\S+\.java:\d+: error', l) and not pat.match(l)]
    print(f'{len(files)} files, {len(bad)} with errors, rc={r.returncode}', flush=True)
    if other:
        print('errors outside src/main/java:\n' + '\n'.join(other[:30]))
        sys.exit(1)
    if r.returncode == 0:
        break
    if not bad:
        print(r.stderr[-3000:])
        sys.exit(1)
    out |= bad
with open('out-of-build.txt', 'w') as f:
    f.write(''.join(s + '\n' for s in sorted(out)))
print(f'out of build: {len(out)} of {len(srcs) + len(kts)}')
