/*
 * Pairs a day label with a Boolean flag. The flag is boxed, so getSet can return null and unboxing
 * it would throw.
 */
package auto.move.to.sd.card.quick.transfer.ModelFile;

public class ModelSchudleDay {
    String Day;
    Boolean isSet;

    public ModelSchudleDay(String day, Boolean isSet) {
        Day = day;
        this.isSet = isSet;
    }

    public String getDay() {
        return Day;
    }

    public void setDay(String day) {
        Day = day;
    }

    public Boolean getSet() {
        return isSet;
    }

    public void setSet(Boolean set) {
        isSet = set;
    }
}
