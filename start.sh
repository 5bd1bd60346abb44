#!/usr/bin/env bash
# Starts the app as a phone would: Apertium APY and the app server (stubs/AppServer.java) on
# localhost, then the manifest's launcher activity under Robolectric (src/start/java/.../Phone.java).
# Steps, one an argument: click:<id>  type:<id>=<text>  back  image:<file>  offline
set -euo pipefail
cd "$(dirname "$0")"
need=()
for p in aapt android-framework-res unzip apertium-apy apertium-eng-spa tesseract-ocr tesseract-ocr-eng; do
  dpkg -s "$p" > /dev/null 2>&1 || need+=("$p")
done
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi
mkdir -p target
pids=()
trap 'kill "${pids[@]}" 2> /dev/null || true' EXIT
apertium-apy -p 2737 /usr/share/apertium/modes > target/apy.log 2>&1 & pids+=($!)
java stubs/AppServer.java 8765 stubs > target/app-server.log 2>&1 & pids+=($!)
for _ in $(seq 100); do
  (exec 3<> /dev/tcp/localhost/8765 && exec 4<> /dev/tcp/localhost/2737) 2> /dev/null && break
  sleep 0.2
done
mvn -q -B test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$(printf '%s\n' "$@")"
