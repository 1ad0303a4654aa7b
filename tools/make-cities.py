#!/usr/bin/env python3
"""Writes src/main/assets/cities.db and defaultcity.properties from the system time-zone tables.

Source: /usr/share/zoneinfo/zone.tab (zone id, country code, ISO 6709 coordinates) and iso3166.tab
(country names), Debian's tzdata. The city name is the zone's exemplar (last part of the id). One row per
(city, locale) for each locale CityUtils.toCityLocale can return: LocalizeUtil.getSupportedLocales (read from
its source; sr_RS_#Latn is the one CityDatabaseHelper.checkDbFile requires), zh_CN, zh_TW, zh_HK and the en_US
fallback; all use the exemplar (English) name. The ids the code names are fixed below; the others are numbered
in list order.
Run from the project root: python3 tools/make-cities.py
"""
import datetime
import os
import re
import sqlite3
import zoneinfo

ZONES = """
Europe/London Europe/Paris Europe/Berlin Europe/Madrid Europe/Rome Europe/Amsterdam Europe/Brussels
Europe/Vienna Europe/Zurich Europe/Stockholm Europe/Oslo Europe/Copenhagen Europe/Helsinki Europe/Warsaw
Europe/Prague Europe/Budapest Europe/Athens Europe/Istanbul Europe/Moscow Europe/Kyiv Europe/Lisbon
Europe/Dublin Europe/Belgrade Europe/Bucharest Europe/Sofia Europe/Riga Europe/Vilnius Europe/Tallinn
Europe/Minsk Europe/Luxembourg Europe/Monaco Europe/Malta Europe/Andorra
Asia/Tokyo Asia/Seoul Asia/Shanghai Asia/Hong_Kong Asia/Taipei Asia/Macau Asia/Singapore Asia/Kuala_Lumpur
Asia/Bangkok Asia/Jakarta Asia/Manila Asia/Ho_Chi_Minh Asia/Kolkata Asia/Karachi Asia/Dhaka Asia/Kathmandu
Asia/Colombo Asia/Dubai Asia/Riyadh Asia/Tehran Asia/Baghdad Asia/Jerusalem Asia/Kabul Asia/Tashkent
Asia/Almaty Asia/Aqtobe Asia/Yangon Asia/Ulaanbaatar Asia/Urumqi Asia/Pyongyang Asia/Qatar Asia/Baku
Asia/Tbilisi Asia/Yerevan Asia/Beirut Asia/Amman Asia/Damascus Asia/Novosibirsk Asia/Vladivostok
Asia/Yekaterinburg Asia/Brunei Asia/Thimphu Asia/Bishkek Asia/Dushanbe
Africa/Cairo Africa/Johannesburg Africa/Lagos Africa/Nairobi Africa/Casablanca Africa/Algiers Africa/Tunis
Africa/Abidjan Africa/Khartoum Africa/Maputo Africa/Sao_Tome Africa/Tripoli
America/New_York America/Chicago America/Denver America/Phoenix America/Los_Angeles America/Anchorage
America/Toronto America/Vancouver America/Halifax America/Mexico_City America/Bogota America/Lima
America/Santiago America/Argentina/Buenos_Aires America/Sao_Paulo America/Caracas America/Havana
America/Panama America/Montevideo America/La_Paz America/Asuncion America/Guatemala America/Regina
America/Winnipeg America/Edmonton America/St_Johns America/Puerto_Rico America/Jamaica
America/Santo_Domingo
Pacific/Honolulu Pacific/Auckland Pacific/Fiji Pacific/Guam Pacific/Port_Moresby Pacific/Tongatapu
Australia/Sydney Australia/Melbourne Australia/Brisbane Australia/Adelaide Australia/Perth Australia/Darwin
Australia/Hobart Atlantic/Reykjavik Atlantic/Azores Indian/Maldives Indian/Mauritius
""".split()

# Ids named in the code: default extras 308, 612, 168; the region default 559 / 829 (one city, two
# presentations); the KZ ids 444, 447; and the other region pairs (557.. <-> 827..), each one city twice.
# The domestic region (CN) shows the 827.. set and hides 557.. (CityUtils.updateTaiwanCityFlags), so CN's
# default is 829.
FIXED = {"Europe/London": [308], "America/New_York": [612], "Asia/Tokyo": [168],
         "Asia/Shanghai": [559, 829], "Asia/Almaty": [444], "Asia/Aqtobe": [447]}
PAIRS = [(557, 827), (558, 828), (560, 830), (561, 831), (562, 832), (563, 833), (564, 834), (565, 835),
         (566, 836), (568, 837), (569, 838), (570, 839), (571, 840), (572, 841), (646, 842), (648, 843),
         (652, 844), (661, 845), (663, 846), (684, 847), (686, 848)]
PAIR_ZONES = ["Asia/Hong_Kong", "Asia/Taipei", "Asia/Macau", "Asia/Urumqi", "Asia/Singapore",
              "Asia/Kuala_Lumpur", "Asia/Bangkok", "Asia/Jakarta", "Asia/Manila", "Asia/Ho_Chi_Minh",
              "Asia/Seoul", "Asia/Kolkata", "Asia/Dhaka", "Asia/Karachi", "Asia/Dubai", "Asia/Riyadh",
              "Asia/Tehran", "Asia/Kathmandu", "Asia/Colombo", "Asia/Yangon", "Asia/Ulaanbaatar"]
DEFAULTS = """# Default city id by region key (DefaultCityConfig.getCityPropertiesKey); written by tools/make-cities.py
special_default_city_key=CN_EXP,IN_EXP
CN=829
CN_EXP=559
IN=%(Asia/Kolkata)s
IN_EXP=%(Asia/Kolkata)s
JP=168
KR=%(Asia/Seoul)s
GB=308
US=612
US-10=%(Pacific/Honolulu)s
US-9=%(America/Anchorage)s
US-7=%(America/Denver)s
other=308
other-10=%(Pacific/Honolulu)s
AU=%(Australia/Sydney)s
AU_australia/sydney=%(Australia/Sydney)s
AU_australia/melbourne=%(Australia/Melbourne)s
AU_australia/brisbane=%(Australia/Brisbane)s
AU_australia/adelaide=%(Australia/Adelaide)s
AU_australia/darwin=%(Australia/Darwin)s
AU_australia/perth=%(Australia/Perth)s
CL=%(America/Santiago)s
"""


def coord(s):
    m = re.fullmatch(r"([+-]\d+)([+-]\d+)", s)
    out = []
    for part, deg in ((m.group(1), 2), (m.group(2), 3)):
        sign, digits = (-1 if part[0] == "-" else 1), part[1:]
        d, mi, se = int(digits[:deg]), int(digits[deg:deg + 2]), int(digits[deg + 2:] or 0)
        out.append(round(sign * (d + mi / 60 + se / 3600), 4))
    return out


def locales():
    src = open("src/main/java/app/clock/ui/LocalizeUtil.java").read()
    body = re.search(r"getSupportedLocales\(\) \{(.*?)\};", src, re.S).group(1)
    return list(dict.fromkeys(["en_US", "sr_RS_#Latn"] + re.findall(r'"([^"]+)"', body) + ["zh_CN", "zh_TW", "zh_HK"]))


def main():
    zt = {}
    for line in open("/usr/share/zoneinfo/zone.tab"):
        if not line.startswith("#"):
            f = line.rstrip("\n").split("\t")
            zt[f[2]] = (f[0], f[1])
    countries = dict(l.rstrip("\n").split("\t")[:2] for l in open("/usr/share/zoneinfo/iso3166.tab")
                     if not l.startswith("#"))
    ids = {z: list(v) for z, v in FIXED.items()}
    for z, pair in zip(PAIR_ZONES, PAIRS):
        ids[z] = list(pair)
    used = {i for v in ids.values() for i in v}
    n = 1
    for z in ZONES:
        if z not in ids:
            while n in used:
                n += 1
            ids[z] = [n]
            used.add(n)
    names = {z: z.split("/")[-1].replace("_", " ") for z in ZONES}
    order = {z: i for i, z in enumerate(sorted(ZONES, key=lambda z: names[z]))}
    os.makedirs("src/main/assets", exist_ok=True)
    path = "src/main/assets/cities.db"
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE android_metadata (locale TEXT)")
    db.execute("INSERT INTO android_metadata VALUES ('en_US')")
    db.execute("CREATE TABLE all_cities (_id INTEGER PRIMARY KEY, city_id INTEGER, name TEXT, first_letter TEXT,"
               " city_index INTEGER, timezone_id TEXT, raw_offset INTEGER, latitude REAL, longitude REAL,"
               " first_spell TEXT, full_spell TEXT, flag INTEGER DEFAULT 0, flag2 INTEGER DEFAULT 0,"
               " sort_order INTEGER DEFAULT -1, pos INTEGER DEFAULT 0, locale TEXT, region TEXT, continent TEXT,"
               " country TEXT)")
    jan = datetime.datetime(2025, 1, 15, 12)
    for locale in locales():
        for z in ZONES:
            cc, iso = zt[z]
            lat, lon = coord(iso)
            tz = zoneinfo.ZoneInfo(z)
            raw = int((tz.utcoffset(jan) - tz.dst(jan)).total_seconds() * 1000)
            name = names[z]
            for cid in ids[z]:
                db.execute("INSERT INTO all_cities (city_id, name, first_letter, city_index, timezone_id,"
                           " raw_offset, latitude, longitude, first_spell, full_spell, flag, flag2, sort_order,"
                           " pos, locale, region, continent, country) VALUES (?,?,?,?,?,?,?,?,?,?,0,0,-1,0,?,?,?,?)",
                           (cid, name, name[0].upper(), order[z], z, raw, lat, lon,
                            "".join(w[0] for w in name.lower().split()), name.lower().replace(" ", ""),
                            locale, cc, z.split("/")[0], countries[cc]))
    db.commit()
    db.execute("VACUUM")
    db.close()
    with open("src/main/assets/defaultcity.properties", "w") as f:
        f.write(DEFAULTS % {z: ids[z][0] for z in ZONES})


if __name__ == "__main__":
    main()
