#!/usr/bin/env bash
# Unpacks each AAR's classes into the class path and compiles the app's resources with aapt:
# R classes for the app's packages and each AAR's package, and the resource table Robolectric loads.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/aar-res $t/generated-sources/r
res_args=(-S src/main/res)
packages=com.cmcm.cmgame:com.qk.scratch:com.os.uac
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/classes; [[ $name == monitor-* ]] && out=$t/test-classes
  if [[ ! -f $t/aar-res/$name.done ]]; then
    rm -rf "$t/aar-res/$name"; mkdir -p "$t/aar-res/$name"
    unzip -qo "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$t/aar-res/$name" 2>/dev/null || true
    [[ -f $t/aar-res/$name/classes.jar ]] && unzip -qo "$t/aar-res/$name/classes.jar" -x 'META-INF/*' -d "$out" >/dev/null 2>&1 || true
    touch "$t/aar-res/$name.done"
  fi
  # support-library AARs serve Glide 3's signatures only; their resources are not needed
  [[ $name == support-* ]] && continue
  if [[ -d $t/aar-res/$name/res ]] && [[ -n $(ls -A "$t/aar-res/$name/res") ]]; then
    res_args+=(-S "$t/aar-res/$name/res")
    pkg=$(grep -o 'package="[^"]*"' "$t/aar-res/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$pkg
  fi
done
[[ -d src/main/assets ]] && res_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework" -J $t/generated-sources/r --custom-package com.tordelia.pupolar \
  --extra-packages "$packages" -F $t/gamebox.ap_
