package mx.com.telnomex.kernel.bean;

/**
 * Domicilio donde se expide el comprobante; lleva los mismos datos que el domicilio fiscal.
 */
public class BeanComprobanteEmisorExpedidoEn extends BeanComprobanteEmisorDomicilioFiscal {
}
