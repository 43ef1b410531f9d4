package com.payu.india.Payu;

import java.util.Calendar;

/**
 * Stand-in for the PayU India SDK's PayuUtils (the gateway's SDK can't be had here): checks a card
 * number (the length its issuer uses and the Luhn sum), an expiry date and a CVV.
 */
public class PayuUtils {
    /** SBI Maestro card prefixes: these cards have no CVV. */
    private static final String[] SBI_MAESTRO = {"504435", "504645", "504775", "504809", "504993",
            "600206", "603845", "622018"};

    /** The card's issuer, from its leading digits; "" when unknown. */
    private static String getIssuer(String number) {
        for (String prefix : SBI_MAESTRO) {
            if (number.startsWith(prefix)) return "SMAE";
        }
        if (number.matches("3[47]\\d*")) return "AMEX";
        if (number.matches("(30[0-5]|3[689])\\d*")) return "DINR";
        if (number.matches("35(2[89]|[3-8]\\d)\\d*")) return "JCB";
        if (number.startsWith("4")) return "VISA";
        if (number.matches("(5[1-5]|2(22[1-9]|2[3-9]\\d|[3-6]\\d\\d|7[01]\\d|720))\\d*")) return "MAST";
        if (number.matches("(508|60|65|81|82)\\d*")) return "RUPAY";
        if (number.matches("(5[06-8]|6\\d)\\d*")) return "MAES";
        return "";
    }

    private static boolean luhn(String number) {
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public Boolean validateCardNumber(String cardNumber) {
        if (!cardNumber.matches("\\d{12,19}")) {
            return false;
        }
        int length = cardNumber.length();
        boolean lengthFits;
        switch (getIssuer(cardNumber)) {
            case "AMEX": lengthFits = length == 15; break;
            case "DINR": lengthFits = length == 14; break;
            case "VISA": lengthFits = length == 13 || length == 16; break;
            case "JCB":
            case "MAST":
            case "RUPAY": lengthFits = length == 16; break;
            case "SMAE":
            case "MAES": lengthFits = true; break;
            default: lengthFits = false;
        }
        return lengthFits && luhn(cardNumber);
    }

    /** A card is good through the last day of its expiry month. */
    public boolean validateExpiry(int month, int year) {
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12
                && (year > thisYear || (year == thisYear && month >= thisMonth));
    }

    /** AMEX takes 4 digits, SBI Maestro none (any is accepted), the others 3. */
    public boolean validateCvv(String cardNumber, String cvv) {
        String issuer = getIssuer(cardNumber);
        if (issuer.equals("SMAE")) {
            return true;
        }
        if (issuer.isEmpty()) {
            return false;
        }
        return cvv.matches(issuer.equals("AMEX") ? "\\d{4}" : "\\d{3}");
    }
}
