package cz.branelix.phonelix.dto.json;

import cz.branelix.phonelix.signup.AresCompany;

import java.io.Serializable;

public class JsonAresCompany implements AresCompany, Serializable {
    private String city;
    private String co;
    private Integer cp;
    private String dic;
    private String ico;
    private String name;
    private String postalCode;
    private String street;

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    @Override
    public Integer getCp() {
        return cp;
    }

    public void setCp(Integer cp) {
        this.cp = cp;
    }

    @Override
    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    @Override
    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
