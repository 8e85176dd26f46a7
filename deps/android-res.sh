#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aars: their classes (and libs/*.jar) go into
# <target>/classes. In "main" mode it also links src/main/res with every library's res/ by Debian's aapt: the
# library R classes (Java, compiled by this module) and the binary resources <target>/resources.ap_ that
# Robolectric reads through com/android/tools/test_config.properties. The app's own R.java is committed.
# Usage: android-res.sh main <target> <src/main> <framework-res.apk> | android-res.sh test <target>
set -euo pipefail
mode=$1 target=$2
classes=$target/classes
mkdir -p "$classes"
stamp=$target/aars.stamp
if [ -f "$stamp" ] && [ -z "$(find "$target/aars" -newer "$stamp" -name '*.aar')" ] \
   && { [ "$mode" = test ] || [ -z "$(find "$3" -newer "$stamp" -type f)" ]; }; then
  exit 0
fi

packages=()
libres=()
rm -rf "$target/aar" "$target/libres"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  [ "$mode" = main ] || continue
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res=$target/libres/$name
    mkdir -p "$res"
    cp -r "$dir/res/." "$res/"
    # aapt (v1, API 29) reads neither <id> tags nor android:lStar.
    find "$res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr name="android:lStar"\s*\/>//g' {} +
    libres+=(-S "$res")
  fi
done

if [ "$mode" = main ]; then
  main=$3 fw=$4
  gen=$target/generated-sources/r
  rm -rf "$gen"
  mkdir -p "$gen"
  assets=()
  [ -d "$main/assets" ] && assets=(-A "$main/assets")
  extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
  # aapt knows the framework up to API 29: where a library's -v31/-v33 resource names a newer attribute or
  # framework resource, that attribute or entry is dropped (the lower-API definition stands) and aapt runs again.
  until aapt package -f -m -M "$main/AndroidManifest.xml" -S "$main/res" "${libres[@]}" "${assets[@]}" \
      --auto-add-overlay -I "$fw" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_" 2> "$target/aapt.err"; do
    fixed=0
    while IFS=: read -r file _ rest; do
      case "$file" in "$target"/libres/*) ;; *) continue ;; esac
      attr=$(sed -n "s/.*attr 'android:\([A-Za-z]*\)'.*/\1/p" <<<"$rest")
      at=$(sed -n "s/.*(at '\([A-Za-z_:]*\)' with value '[^']*').*/\1/p" <<<"$rest")
      val=$(sed -n "s/.*(at '[A-Za-z_:]*' with value '\([^']*\)').*/\1/p" <<<"$rest" | sed 's/[\/@?.]/\\&/g')
      if [ -n "$attr" ] && [[ $file == */values* ]]; then
        perl -0pi -e "s/\\s*<item name=\"android:$attr\"[^>]*>.*?<\\/item>//gs" "$file"
      elif [ -n "$attr" ]; then
        perl -0pi -e "s/\\s*android:$attr=\"[^\"]*\"//g" "$file"
      elif [ -n "$at" ] && [[ $file == */values* ]]; then
        perl -0pi -e "s/\\s*<(\\w+) name=\"$at\"[^>]*>.*?<\\/\\1>//gs" "$file"
      elif [ -n "$at" ]; then
        perl -0pi -e "s/\\s*[A-Za-z]*:?$at=\"$val\"//g" "$file"
      else
        continue
      fi
      fixed=1
    done < <(grep 'error:' "$target/aapt.err")
    [ "$fixed" = 1 ] || { cat "$target/aapt.err" >&2; exit 1; }
  done
  rm -f "$gen/io/github/ixveren/jiarenxia/R.java"
  mkdir -p "$classes/com/android/tools"
  cat > "$classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=io.github.ixveren.jiarenxia
EOF
fi
rm -f "$classes/module-info.class" "$classes/META-INF/MANIFEST.MF"
touch "$stamp"
