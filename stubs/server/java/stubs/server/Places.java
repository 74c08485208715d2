/*
 * Part of the stand-in of the app's server (see StubServer): a small real set of countries,
 * regions and cities with their coordinates, searched by name prefix and by distance.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds its countries and cities once, in the constructor, from the table: each country and each
 * country/region pair gets the next id the first time it appears, and each row gives a new city.
 * Every lookup and filter walks the cities in table order. byDistance and nearest sort copies of a
 * list by great-circle distance on a 6371 km sphere, so the caller's list is left unchanged.
 * residence and country turn the records into JSON maps.
 */
final class Places {

    static final class Country {
        final int id;
        final String name;

        Country(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Region {
        final int id;
        final String name;

        Region(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class City {
        final int id;
        final String name;
        final Region region;
        final Country country;
        final double latitude;
        final double longitude;

        City(int id, String name, Region region, Country country, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.region = region;
            this.country = country;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** Country, region, city, latitude, longitude. */
    private static final Object[][] CITIES = {
            {"Russia", "Moscow", "Moscow", 55.7558, 37.6173},
            {"Russia", "Saint Petersburg", "Saint Petersburg", 59.9343, 30.3351},
            {"Russia", "Novosibirsk Oblast", "Novosibirsk", 55.0084, 82.9357},
            {"Russia", "Sverdlovsk Oblast", "Yekaterinburg", 56.8389, 60.6057},
            {"Russia", "Tatarstan", "Kazan", 55.7887, 49.1221},
            {"Russia", "Nizhny Novgorod Oblast", "Nizhny Novgorod", 56.2965, 43.9361},
            {"Ukraine", "Kyiv", "Kyiv", 50.4501, 30.5234},
            {"Ukraine", "Kharkiv Oblast", "Kharkiv", 49.9935, 36.2304},
            {"Ukraine", "Odesa Oblast", "Odesa", 46.4825, 30.7233},
            {"Ukraine", "Lviv Oblast", "Lviv", 49.8397, 24.0297},
            {"Belarus", "Minsk", "Minsk", 53.9006, 27.5590},
            {"Belarus", "Gomel Region", "Gomel", 52.4412, 30.9878},
            {"Belarus", "Brest Region", "Brest", 52.0976, 23.7341},
            {"United States", "New York", "New York", 40.7128, -74.0060},
            {"United States", "California", "Los Angeles", 34.0522, -118.2437},
            {"United States", "California", "San Francisco", 37.7749, -122.4194},
            {"United States", "Illinois", "Chicago", 41.8781, -87.6298},
            {"United States", "Texas", "Houston", 29.7604, -95.3698},
            {"United States", "Florida", "Miami", 25.7617, -80.1918},
            {"United Kingdom", "England", "London", 51.5074, -0.1278},
            {"United Kingdom", "England", "Manchester", 53.4808, -2.2426},
            {"United Kingdom", "England", "Birmingham", 52.4862, -1.8904},
            {"United Kingdom", "Scotland", "Edinburgh", 55.9533, -3.1883},
            {"United Kingdom", "Scotland", "Glasgow", 55.8642, -4.2518},
            {"United Kingdom", "Wales", "Cardiff", 51.4816, -3.1791},
            {"Germany", "Berlin", "Berlin", 52.5200, 13.4050},
            {"Germany", "Hamburg", "Hamburg", 53.5511, 9.9937},
            {"Germany", "Bavaria", "Munich", 48.1351, 11.5820},
            {"Germany", "North Rhine-Westphalia", "Cologne", 50.9375, 6.9603},
            {"Germany", "Hesse", "Frankfurt am Main", 50.1109, 8.6821},
            {"France", "Ile-de-France", "Paris", 48.8566, 2.3522},
            {"France", "Provence-Alpes-Cote d'Azur", "Marseille", 43.2965, 5.3698},
            {"France", "Provence-Alpes-Cote d'Azur", "Nice", 43.7102, 7.2620},
            {"France", "Auvergne-Rhone-Alpes", "Lyon", 45.7640, 4.8357},
            {"France", "Occitanie", "Toulouse", 43.6047, 1.4442},
            {"Spain", "Community of Madrid", "Madrid", 40.4168, -3.7038},
            {"Spain", "Catalonia", "Barcelona", 41.3874, 2.1686},
            {"Spain", "Valencian Community", "Valencia", 39.4699, -0.3763},
            {"Spain", "Andalusia", "Seville", 37.3891, -5.9845},
            {"Italy", "Lazio", "Rome", 41.9028, 12.4964},
            {"Italy", "Lombardy", "Milan", 45.4642, 9.1900},
            {"Italy", "Campania", "Naples", 40.8518, 14.2681},
            {"Italy", "Piedmont", "Turin", 45.0703, 7.6869},
    };

    final Map<Integer, Country> countries = new LinkedHashMap<>();
    final Map<Integer, City> cities = new LinkedHashMap<>();

    /** Ids: countries 1, 2, ...; regions 100 + n; cities 1000 + n, in the order of the table. */
    Places() {
        Map<String, Country> countryByName = new LinkedHashMap<>();
        Map<String, Region> regionByName = new LinkedHashMap<>();
        for (Object[] row : CITIES) {
            String countryName = (String) row[0];
            String regionName = (String) row[1];
            Country country = countryByName.get(countryName);
            if (country == null) {
                country = new Country(countryByName.size() + 1, countryName);
                countryByName.put(countryName, country);
                countries.put(country.id, country);
            }
            Region region = regionByName.get(countryName + "/" + regionName);
            if (region == null) {
                region = new Region(100 + regionByName.size() + 1, regionName);
                regionByName.put(countryName + "/" + regionName, region);
            }
            City city = new City(1000 + cities.size() + 1, (String) row[2], region, country,
                    (Double) row[3], (Double) row[4]);
            cities.put(city.id, city);
        }
    }

    City city(Integer id) {
        return id == null ? null : cities.get(id);
    }

    /** Cities whose name starts with the prefix (any case), all when it is empty. */
    List<City> byPrefix(String prefix) {
        String start = prefix == null ? "" : prefix.trim().toLowerCase(Locale.ROOT);
        List<City> result = new ArrayList<>();
        for (City city : cities.values()) {
            if (city.name.toLowerCase(Locale.ROOT).startsWith(start)) {
                result.add(city);
            }
        }
        return result;
    }

    List<City> inCountry(int countryId) {
        List<City> result = new ArrayList<>();
        for (City city : cities.values()) {
            if (city.country.id == countryId) {
                result.add(city);
            }
        }
        return result;
    }

    /** The cities sorted by distance from the point, nearest first. */
    List<City> byDistance(List<City> list, final double latitude, final double longitude) {
        List<City> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingDouble(c -> distanceKm(latitude, longitude, c.latitude, c.longitude)));
        return sorted;
    }

    City nearest(double latitude, double longitude) {
        return byDistance(new ArrayList<>(cities.values()), latitude, longitude).get(0);
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A city as the app's Residence reads it: id, name, region and country. */
    static Map<String, Object> residence(City city) {
        return city == null ? null : Json.map(
                "id", city.id,
                "name", city.name,
                "region", Json.map("id", city.region.id, "name", city.region.name),
                "country", country(city.country));
    }

    /** A country as the app's LocationItem reads it. */
    static Map<String, Object> country(Country country) {
        return Json.map("id", country.id, "name", country.name);
    }
}
