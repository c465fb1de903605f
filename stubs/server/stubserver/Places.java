/*
 * The stub server's places and tags (StubServer): countries with their district ids (phone area codes,
 * which the app also uses as country codes), the cities of each country with their first letters,
 * and the profession and language tags the guide application offers. Read-only.
 * Seed: data/countries.json, cities.json, professions.json, languages.json.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Places {
    public static final class Country {
        public String name;
        /** Upper-case pinyin of the name; its first letter is the country's index letter. */
        public String pinyin;
        public String districtId;
    }

    public static final class City {
        public String city;
        public String code;
        /** The districtId of the city's country. */
        public String countryCode;
        public String firstLetter;
    }

    public final List<Country> countries = StubServer.seed("countries", Country.class);
    public final List<City> cities = StubServer.seed("cities", City.class);
    public final List<String> professions = StubServer.seed("professions", String.class);
    public final List<String> languages = StubServer.seed("languages", String.class);

    Places(StubServer s) {
        // Phone area codes for registering, by index letter: {"A":[{districtId,districtName,pinyin}],...}
        s.api("region/getRegionList.do", r -> {
            Map<String, List<Object>> byLetter = new TreeMap<>();
            for (Country c : countries) {
                byLetter.computeIfAbsent(c.pinyin.substring(0, 1), k -> new ArrayList<>())
                        .add(StubServer.map("districtId", c.districtId, "districtName", c.name, "pinyin", c.pinyin));
            }
            return byLetter;
        });
        s.api("guide/getProfession.do", r -> {
            s.account.auth(r);
            List<Object> result = new ArrayList<>();
            for (String p : professions) {
                result.add(StubServer.map("proName", p));
            }
            return result;
        });
        s.api("guide/getLanguage.do", r -> {
            s.account.auth(r);
            List<Object> result = new ArrayList<>();
            for (String l : languages) {
                result.add(StubServer.map("language", l));
            }
            return result;
        });
        // No country: the countries, grouped by letter. A country's name: its cities, grouped by letter.
        s.api("guide/getGlobalCityGroupByName.do", r -> {
            s.account.auth(r);
            Map<String, List<Object>> byLetter = new TreeMap<>();
            String name = r.param("country");
            for (Country c : countries) {
                if (name.isEmpty()) {
                    String letter = c.pinyin.substring(0, 1);
                    byLetter.computeIfAbsent(letter, k -> new ArrayList<>())
                            .add(StubServer.map("country", c.name, "countryCode", c.districtId, "firstLetter", letter));
                } else if (c.name.equals(name)) {
                    for (City city : citiesOf(c.districtId)) {
                        byLetter.computeIfAbsent(city.firstLetter, k -> new ArrayList<>()).add(view(c, city));
                    }
                }
            }
            return new ArrayList<>(byLetter.values());
        });
        // Every city of every country, one flat list.
        s.api("guide/getGlobalCity.do", r -> {
            s.account.auth(r);
            List<Object> result = new ArrayList<>();
            for (City city : cities) {
                for (Country c : countries) {
                    if (c.districtId.equals(city.countryCode)) {
                        result.add(view(c, city));
                    }
                }
            }
            return result;
        });
        // The cities of one country for scenic spots: "全国" (the whole country) first, then by letter.
        s.api("publish/searchScenicCityWhole.do", r -> {
            s.account.auth(r);
            String countryCode = r.param("countryCode");
            List<List<Object>> result = new ArrayList<>();
            Map<String, List<Object>> byLetter = new TreeMap<>();
            for (City city : citiesOf(countryCode)) {
                byLetter.computeIfAbsent(city.firstLetter, k -> new ArrayList<>())
                        .add(StubServer.map("city", city.city, "code", city.code, "firstLetter", city.firstLetter));
            }
            if (!byLetter.isEmpty()) {
                List<Object> whole = new ArrayList<>();
                whole.add(StubServer.map("city", "全国", "code", countryCode));
                result.add(whole);
                result.addAll(byLetter.values());
            }
            return result;
        });
    }

    public List<City> citiesOf(String countryCode) {
        List<City> found = new ArrayList<>();
        for (City c : cities) {
            if (c.countryCode.equals(countryCode)) {
                found.add(c);
            }
        }
        return found;
    }

    private static Object view(Country c, City city) {
        return StubServer.map("city", city.city, "code", city.code, "country", c.name,
                "countryCode", c.districtId, "firstLetter", city.firstLetter);
    }
}
