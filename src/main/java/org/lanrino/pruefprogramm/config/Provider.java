/*
 * Holds a provider's contact data and renders it as the attributes of an XML element. The full
 * constructor sets the seven fields from config values, while the no-argument constructor fills in
 * placeholder values. PropertyEnum lists the same seven names so that a starter config can be
 * written.
 */
package org.lanrino.pruefprogramm.config;

public class Provider {

    public final String address;
    public final String email;
    public final String fax;
    public final String function;
    public final String name;
    public final String phone;
    public final String registration;

    /**
     * The constant order fixes the order of the provider elements written by
     * Configuration.createConfig, and each defaultValue equals the constant's name, so a new
     * config holds each name as its text.
     */
    public enum PropertyEnum {
        
        address("address"),
        email("email"),
        fax("fax"),
        function("function"),
        name("name"),
        phone("phone"),
        registration("registration");

        public final String defaultValue;

        private PropertyEnum(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public Provider(String address, String email, String fax, String function, String name, String phone, String registration) {
        this.address = address;
        this.email = email;
        this.fax = fax;
        this.function = function;
        this.name = name;
        this.phone = phone;
        this.registration = registration;
    }

    /**
     * Placeholder values used when no provider is given to Configuration or SystemConfiguration.
     */
    public Provider() {
        this.address = "Address";
        this.email = "email@provider.de";
        this.fax = "123456789";
        this.function = "Bundesauswertestelle";
        this.name = "Name";
        this.phone = "123456789";
        this.registration = "RE1234";

    }

    public String validationProviderToString() {
        return validationProviderToString(false);
    }

    /**
     * isDocProvider selects the element name provider, otherwise validation_provider; null fields
     * are left out, and values other than registration are inserted without escaping. Example:
     * with only address set to A and isDocProvider false, the result is <validation_provider
     * address="A"></validation_provider>.
     */
    public String validationProviderToString(boolean isDocProvider) {
        String providerString = isDocProvider ? "<provider"
                                              : "<validation_provider";
        providerString += this.address != null ? " address=\"" + this.address + "\""
                                               : "";
        providerString += this.email != null ? " email=\"" + this.email + "\""
                                             : "";
        providerString += this.fax != null ? " fax=\"" + this.fax + "\""
                                           : "";
        providerString += this.function != null ? " function=\"" + this.function + "\""
                                                : "";
        providerString += this.name != null ? " name=\"" + this.name + "\""
                                            : "";
        providerString += this.phone != null ? " phone=\"" + this.phone + "\""
                                             : "";
        // In registration, "&" is written as "&amp;".
        providerString += this.registration != null ? " registration=\"" + this.registration.replace("&", "&amp;") + "\""
                                                    : "";
        providerString += isDocProvider ? "></provider>" : "></validation_provider>";
        return providerString;

    }

}
