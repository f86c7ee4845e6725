package mx.com.telnomex.kernel.bean;

/**
 * Acumulado de impuestos por clave; solo se guarda en el comprobante.
 */
public class tempimptotals {
}
