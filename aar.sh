# Unpacks the AARs into target/classes, links their resources and the app's with aapt, compiles each R.
set -e
t=target; mkdir -p $t/classes $t/gen $t/aar
res= pk=
for a; do
  d=$t/aar/$(basename $a .aar); unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  [ -f $d/res/values/values.xml ] || continue
  sed -i 's/<id name=/<item type="id" name=/; s/"android:lStar"/"android_lStar" format="float"/' $d/res/values/values.xml
  res="$res -S $d/res" pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay --extra-packages ${pk#:} -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/res.apk
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
