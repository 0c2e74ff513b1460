set -e
cd target/dependency
for f in *.aar; do d=${f%.aar}; unzip -qo $f -d $d; unzip -qo $d/classes.jar -d ../classes; done
sed -i 's/<id /<item type="id" /g;s/ format="[^"]*"\( name="android:\)/\1/g;s/"@id/"@+id/g' */res/*/*.xml
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S ../../src/main/res `printf ' -S %s' */res` -J . --extra-packages `grep -ohP 'package="\K[^"]+' */AndroidManifest.xml|paste -sd:` -F ../resources.ap_
javac -d ../classes `find . -name R.java`
t=../test-classes/com/android/tools
mkdir -p $t
echo 'android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/resources.ap_'>$t/test_config.properties
