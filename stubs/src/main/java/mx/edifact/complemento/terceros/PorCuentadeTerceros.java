// Stand-in (not the product) for the "Por cuenta de terceros" complement binding.
// Only the getters the program reads (Insertador, Insertador40, InsertadorPreFac); lists are
// created on first access, as JAXB bindings do.
package mx.edifact.complemento.terceros;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PorCuentadeTerceros {

    protected String rfc;
    protected String nombre;
    protected InformacionFiscalTercero informacionFiscalTercero;
    protected Impuestos impuestos;

    public String getRfc() {
        return rfc;
    }

    public String getNombre() {
        return nombre;
    }

    public InformacionFiscalTercero getInformacionFiscalTercero() {
        return informacionFiscalTercero;
    }

    public Impuestos getImpuestos() {
        return impuestos;
    }

    public static class InformacionFiscalTercero {
        protected String calle;
        protected String noExterior;
        protected String noInterior;
        protected String colonia;
        protected String localidad;
        protected String referencia;
        protected String municipio;
        protected String estado;
        protected String pais;
        protected String codigoPostal;

        public String getCalle() {
            return calle;
        }

        public String getNoExterior() {
            return noExterior;
        }

        public String getNoInterior() {
            return noInterior;
        }

        public String getColonia() {
            return colonia;
        }

        public String getLocalidad() {
            return localidad;
        }

        public String getReferencia() {
            return referencia;
        }

        public String getMunicipio() {
            return municipio;
        }

        public String getEstado() {
            return estado;
        }

        public String getPais() {
            return pais;
        }

        public String getCodigoPostal() {
            return codigoPostal;
        }
    }

    public static class Impuestos {
        protected Retenciones retenciones;
        protected Traslados traslados;

        public Retenciones getRetenciones() {
            return retenciones;
        }

        public Traslados getTraslados() {
            return traslados;
        }

        public static class Retenciones {
            protected List<Retencion> retencion;

            public List<Retencion> getRetencion() {
                if (retencion == null) {
                    retencion = new ArrayList<Retencion>();
                }
                return retencion;
            }

            public static class Retencion {
                protected String impuesto;
                protected BigDecimal importe;

                public String getImpuesto() {
                    return impuesto;
                }

                public BigDecimal getImporte() {
                    return importe;
                }
            }
        }

        public static class Traslados {
            protected List<Traslado> traslado;

            public List<Traslado> getTraslado() {
                if (traslado == null) {
                    traslado = new ArrayList<Traslado>();
                }
                return traslado;
            }

            public static class Traslado {
                protected String impuesto;
                protected BigDecimal tasa;
                protected BigDecimal importe;

                public String getImpuesto() {
                    return impuesto;
                }

                public BigDecimal getTasa() {
                    return tasa;
                }

                public BigDecimal getImporte() {
                    return importe;
                }
            }
        }
    }
}
