// Stand-in (not the product) for the SAT "Consumo de Combustibles 1.1" schema binding:
// the root element and its nested types, with only the members ComplementoConsumoCombustibles
// calls, annotated so JAXB can marshal them. version and tipoOperacion start with the values
// the SAT schema fixes for them, which is what the caller reads back from a new object.
package mx.gob.sat.consumodecombustibles11;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"conceptos"})
@XmlRootElement(name = "ConsumoDeCombustibles")
public class ConsumoDeCombustibles {

    @XmlElement(name = "Conceptos", required = true)
    protected Conceptos conceptos;
    // The field starts at the fixed value, so JAXB always writes this attribute, as it does
    // tipoOperacion below. An xjc binding leaves the field null and only its getter returns the
    // fixed value.
    @XmlAttribute(name = "version", required = true)
    protected String version = "1.1";
    @XmlAttribute(name = "tipoOperacion", required = true)
    protected String tipoOperacion = "monedero electr\u00f3nico";
    @XmlAttribute(name = "numeroDeCuenta", required = true)
    protected String numeroDeCuenta;
    @XmlAttribute(name = "subTotal", required = true)
    protected BigDecimal subTotal;
    @XmlAttribute(name = "total", required = true)
    protected BigDecimal total;

    public Conceptos getConceptos() {
        return conceptos;
    }

    public void setConceptos(Conceptos conceptos) {
        this.conceptos = conceptos;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTipoOperacion() {
        return tipoOperacion;
    }

    public void setTipoOperacion(String tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }

    public void setNumeroDeCuenta(String numeroDeCuenta) {
        this.numeroDeCuenta = numeroDeCuenta;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"conceptoConsumoDeCombustibles"})
    public static class Conceptos {

        @XmlElement(name = "ConceptoConsumoDeCombustibles", required = true)
        protected List<ConceptoConsumoDeCombustibles> conceptoConsumoDeCombustibles;

        public List<ConceptoConsumoDeCombustibles> getConceptoConsumoDeCombustibles() {
            if (conceptoConsumoDeCombustibles == null) {
                conceptoConsumoDeCombustibles = new ArrayList<ConceptoConsumoDeCombustibles>();
            }
            return conceptoConsumoDeCombustibles;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"determinados"})
        public static class ConceptoConsumoDeCombustibles {

            @XmlElement(name = "Determinados", required = true)
            protected Determinados determinados;
            @XmlAttribute(name = "identificador", required = true)
            protected String identificador;
            @XmlAttribute(name = "fecha", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar fecha;
            @XmlAttribute(name = "rfc", required = true)
            protected String rfc;
            @XmlAttribute(name = "claveEstacion", required = true)
            protected String claveEstacion;
            @XmlAttribute(name = "tipoCombustible", required = true)
            protected String tipoCombustible;
            @XmlAttribute(name = "cantidad", required = true)
            protected BigDecimal cantidad;
            @XmlAttribute(name = "nombreCombustible", required = true)
            protected String nombreCombustible;
            @XmlAttribute(name = "folioOperacion", required = true)
            protected String folioOperacion;
            @XmlAttribute(name = "valorUnitario", required = true)
            protected BigDecimal valorUnitario;
            @XmlAttribute(name = "importe", required = true)
            protected BigDecimal importe;

            public Determinados getDeterminados() {
                return determinados;
            }

            public void setDeterminados(Determinados determinados) {
                this.determinados = determinados;
            }

            public void setIdentificador(String identificador) {
                this.identificador = identificador;
            }

            public void setFecha(XMLGregorianCalendar fecha) {
                this.fecha = fecha;
            }

            public void setRfc(String rfc) {
                this.rfc = rfc;
            }

            public void setClaveEstacion(String claveEstacion) {
                this.claveEstacion = claveEstacion;
            }

            public void setTipoCombustible(String tipoCombustible) {
                this.tipoCombustible = tipoCombustible;
            }

            public void setCantidad(BigDecimal cantidad) {
                this.cantidad = cantidad;
            }

            public void setNombreCombustible(String nombreCombustible) {
                this.nombreCombustible = nombreCombustible;
            }

            public void setFolioOperacion(String folioOperacion) {
                this.folioOperacion = folioOperacion;
            }

            public void setValorUnitario(BigDecimal valorUnitario) {
                this.valorUnitario = valorUnitario;
            }

            public void setImporte(BigDecimal importe) {
                this.importe = importe;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"determinado"})
            public static class Determinados {

                @XmlElement(name = "Determinado", required = true)
                protected List<Determinado> determinado;

                public List<Determinado> getDeterminado() {
                    if (determinado == null) {
                        determinado = new ArrayList<Determinado>();
                    }
                    return determinado;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class Determinado {

                    @XmlAttribute(name = "impuesto", required = true)
                    protected String impuesto;
                    @XmlAttribute(name = "tasaOCuota")
                    protected BigDecimal tasaOCuota;
                    @XmlAttribute(name = "importe", required = true)
                    protected BigDecimal importe;

                    public void setImpuesto(String impuesto) {
                        this.impuesto = impuesto;
                    }

                    public void setTasaOCuota(BigDecimal tasaOCuota) {
                        this.tasaOCuota = tasaOCuota;
                    }

                    public void setImporte(BigDecimal importe) {
                        this.importe = importe;
                    }
                }
            }
        }
    }
}
