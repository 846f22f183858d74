#!/bin/bash
# ./run.sh       build, assemble and start the workbench with the plug-in
# ./run.sh test  same, plus the test fragment, in a fresh workspace; exits with the tests' status
set -euo pipefail
cd "$(dirname "$0")"
T="$PWD/target"; RT="$T/runtime"; V=1.0.0; A=com.st.stm32cube.ide.mcu.threadx
mvn -B -q package
JARS=("$T/$A-$V.jar" "$T/$A-$V-stubs.jar"); WS="$RT/workspace"
if [ "${1:-}" = test ]; then JARS+=("$T/$A-$V-tests.jar"); WS="$RT/test-workspace"; rm -rf "$WS"; fi
python3 scripts/assemble.py "$RT/plugins" "${JARS[@]}"
CMD=(java "-Dthreadx.target.elf=$T/threadx_target.elf" -jar "$RT/plugins/org.eclipse.osgi-3.20.0.jar"
     -configuration "file:$RT/configuration" -data "$WS" -consoleLog -clean)
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
if [ -z "${DISPLAY:-}" ]; then exec xvfb-run -a "${CMD[@]}"; else exec "${CMD[@]}"; fi
