/*
 * Keeps the error rows as a plain two-dimensional String array behind a read-only Swing table with
 * five fixed column titles. Every change replaces or rewrites that array and then fires a full
 * table refresh.
 */
package mx.com.telnomex.gui;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

class modeloDatosErrores extends AbstractTableModel {

    private String[] columnNames = {"Folio ERP", "Serie" ,"Folio fiscal", "Fecha documento", "Error"};
    /**
     * Starts as one row of five nulls, so the table shows one blank line until setRows replaces
     * the array.
     */
    public String[][] datos = new String[1][5];

    @Override
    public int getRowCount() {
        return datos.length;
    }

    @Override
    public int getColumnCount() {
        return datos[0].length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return datos[rowIndex][columnIndex];
    }

    public void setValueAt(String valor, int fila, int col) {
        datos[fila][col] = valor;
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int fila, int col) {
        return false;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    public synchronized void addRow(String[] row) {
         int N = datos.length;
         // Copies the array one slot longer and puts the new row last; for example, 3 rows become
         // 4 with the new row at index 3.
         datos = Arrays.copyOf(datos, N + 1);
         datos[N] = row;
         fireTableDataChanged();
         notify();
    }

    public synchronized void setRows(String[][] rows) {
         datos = rows;
         fireTableDataChanged();
         notify();
    }

    public synchronized void removeRow(String[] row) {
         int N = datos.length;
         int j = 0;
         String[][] nuevosDatos = new String[N - 1][5];
         for (int i = 0; i < N; i++) {
             // Rows match by content through Arrays.equals, so every row equal to the given one is
             // left out.
             if (!Arrays.equals(datos[i], row)) {
                 nuevosDatos[j] = datos[i];
                 j++;
             }
         }
         datos = nuevosDatos;
         fireTableDataChanged();
         notify();
    }
}
