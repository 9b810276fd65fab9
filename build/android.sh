#!/usr/bin/env bash
# Puts the AAR libraries' classes into target/classes, links the app's and the libraries' resources
# with Debian's aapt into R.java and a resource APK for Robolectric, and makes the key store that
# the stand-in backend serves with and the tests trust. Run by Maven from the project's folder.
set -euo pipefail
password=$1
target=target
out=$target/aar
rm -rf "$out" && mkdir -p "$out" "$target/classes" "$target/generated-sources/r"
resources=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name=...>, a format on an android: attr, nor @id/ of an id not yet declared
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    resources+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
if [ ! -f "$target/backend.p12" ]; then
  keytool -genkeypair -keystore "$target/backend.p12" -storetype PKCS12 -storepass "$password" \
    -alias backend -keyalg RSA -dname CN=backend -validity 3650 \
    -ext SAN=dns:portal.example,dns:tasks.example,dns:school.example,dns:workportal.example,dns:workallotment.example,dns:work-portal.example
fi
