package mx.com.telnomex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import mx.com.telnomex.kernel.bean.tempimptotals;

public class Pconsumo  {
   
    private static HashMap<String, tempimptotals> mapimps = new HashMap<>();
     
    /**
     * Imprime el importe de una base por una tasa, redondeado a dos decimales
     * @param args
     * @throws Exception 
     */
    public static void main(String[] args) throws Exception{
       
        
            // The double constructor carries binary rounding error, so the product is not exactly
            // 80.8435 * 0.16 = 12.93496 before rounding.
            BigDecimal base = new BigDecimal(80.8435);
            BigDecimal tasa = new BigDecimal(.16);
            BigDecimal importe = base.multiply(tasa);
            // HALF_EVEN rounding gives 12.93.
            System.out.println(importe.setScale(2, RoundingMode.HALF_EVEN));
                
    }
}
